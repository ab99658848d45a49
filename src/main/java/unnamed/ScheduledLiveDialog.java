/*
 * Lists scheduled live broadcasts for a YouTube account (settings.isGoogle) or for Facebook pages
 * (settings.isFacebook2) and lets the user start one. onCreate picks the matching adapter, and
 * results arrive through callbacks: onSuccess with GetBroadcastList for YouTube pages, and
 * onResult2 codes 10, 11 and 12 for Facebook. Tapping a row sets selectedPosition. Done turns that
 * choice into a bind request, a status update or an immediate result, all forwarded to the
 * ScheduledLiveListener before the dialog closes. Either onError closes the dialog and forwards
 * the error. For YouTube, scrolling to the end fetches the next page with the stored token.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.api.services.youtube.model.LiveBroadcast;
import com.google.api.services.youtube.model.LiveStream;
import com.dradalia.camerafi2.R;

public class ScheduledLiveDialog extends Dialog
  implements View.OnClickListener, AbsListView.OnScrollListener, FacebookGraphTask.TaskCallback, YouTubeAsyncTask.Callback, ScheduledLiveAdapter.ScheduledSelectionListener, LiveBroadcastAdapter.LiveSelectionListener
{
  private RelativeLayout backButton;
  private LiveBroadcastAdapter broadcastAdapter;
  private RelativeLayout doneButton;
  private TextView emptyView;
  private ListView listView;
  private ScheduledLiveListener listener;
  /**
   * YouTube paging state taken from the last non-empty page; pageCount, resultsPerPage and
   * totalResults together decide whether another page exists.
   */
  private String nextPageToken;
  private int pageCount;
  private boolean reachedEnd = false;
  private int resultsPerPage;
  /**
   * -1 means nothing is chosen, and Done then just closes the dialog.
   */
  private int selectedPosition = -1;
  private ScheduledLiveAdapter streamAdapter;
  private int totalResults;
  private Context context;
  private AppConfig settings;

  public ScheduledLiveDialog(Context context, int theme, AppConfig settings)
  {
    super(context, theme);
    this.context = context;
    this.settings = settings;
  }

  public void setListener(ScheduledLiveListener l)
  {
    this.listener = l;
  }

  @Override
  public void onItemSelected(int position)
  {
    this.selectedPosition = position;
  }

  @Override
  public void onClick(View v)
  {
    switch (v.getId())
    {
      default:
        return;
      case R.id.actionBarBackBtn:
        dismiss();
        return;
      case R.id.actionBarDoneBtn:
        if (this.selectedPosition < 0)
        {
          dismiss();
          return;
        }
        if (this.settings.isGoogle())
        {
          bindAndInsertStream();
          return;
        }

        if (this.settings.isFacebook2()){
          goLiveFromSchedule();
        }
    }
  }

  /**
   * Needs both the row's loaded stream and the broadcast's bound stream id. If either is missing,
   * a bind request starts and its answer returns through onSuccess as InsertAndBindStream;
   * otherwise the stream name and chat id are read and reported at once.
   */
  private void bindAndInsertStream()
  {
    BroadcastStreamPair broadcastStreamPair = (BroadcastStreamPair) broadcastAdapter.getItems().get(selectedPosition);
    LiveBroadcast broadcast = broadcastStreamPair.getBroadcast();
    LiveStream liveStream = broadcastStreamPair.getStream();
    Log.d("bmw", "liveStream: " + liveStream);
    if ((liveStream == null) || (broadcastStreamPair.getBroadcast().getContentDetails().getBoundStreamId() == null)) {
      YouTubeTaskManager youTubeTaskManager = YouTubeTaskManager.getInstance();
      youTubeTaskManager.startStreamBind(context,this.settings.getGmail(), broadcastStreamPair.getBroadcast().getId(), ((AppConfig)this.settings).getResolution(), false, this);
    }
    else {
      BroadcastInfo broadcastInfo = new BroadcastInfo();
      broadcastInfo.setBroadcastId(broadcast.getId());
      broadcastInfo.setTitle(broadcast.getSnippet().getTitle());

      broadcastInfo.setStreamName(liveStream.getCdn().getIngestionInfo().getStreamName());
      broadcastInfo.setLiveChatId(broadcast.getSnippet().getLiveChatId());

      // The listener hears resolution, then privacy status, then onSuccess with the same task name
      // as the bind path, so it can handle both paths alike.
      if (this.listener != null)
      {
        if (liveStream.getCdn() != null)
        {
          listener.onStreamSelected(liveStream.getCdn().getResolution());
        }


        if (broadcast.getStatus() != null)
        {
          this.listener.onBroadcastSelected(broadcast.getStatus().getPrivacyStatus());
        }

        listener.onSuccess("InsertAndBindStream", broadcastInfo);
      }
      dismiss();
    }
  }

  /**
   * A page whose getAccessToken() value is SCHEDULED_UNPUBLISHED is first switched to LIVE_NOW;
   * the reply returns as onResult2 code 12, which then finishes with the still-selected pair. Any
   * other page finishes at once.
   */
  private void goLiveFromSchedule(){
    PagePair pair = (PagePair) streamAdapter.getItems().get(selectedPosition);
    PageInfo page = pair.getPage();
    if(page.getAccessToken() != null && page.getAccessToken().equals("SCHEDULED_UNPUBLISHED"))
    {
      FacebookTaskManager.getInstance().updateLiveStatus(context, this.settings.getFacebookId(), page.getName(), "LIVE_NOW", settings.getRequesterType(), this);
    }else{
      finishWithBroadcast(pair);
    }
  }

  /**
   * Reports the account's display name when present, then the page with code 1, then closes the
   * dialog.
   */
  private void finishWithBroadcast(PagePair pair){
    PageInfo page = pair.getPage();
    PageAccount account = pair.getAccount();
    if (listener != null) {


      if (account.getDisplayName() != null) {
        listener.onBroadcastSelected(account.getDisplayName());
      }
      listener.onResult2(1, page);
    }
    dismiss();
  }

  @Override
  public void onScrollStateChanged(AbsListView view, int scrollState)
  {
    // scrollState 0 is SCROLL_STATE_IDLE. With 2 pages of 5 and 12 results, 10 < 12 loads a third
    // page; after it, 15 >= 12 stops further requests.
    if ((scrollState == 0) && (this.reachedEnd) && (this.settings.isGoogle()) && (this.pageCount * this.resultsPerPage < this.totalResults))
    {
      YouTubeTaskManager youTubeTaskManager = YouTubeTaskManager.getInstance();
      youTubeTaskManager.startUpcomingList(context,this.settings.getGmail(), "id,snippet,status,contentDetails", this.nextPageToken, this);
    }
  }

  @Override
  public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount)
  {
    // True when the last visible row is the last item, e.g. first row 5 plus 5 visible >= 10
    // items; an empty list never counts as the end.
    this.reachedEnd = (totalItemCount > 0) && (firstVisibleItem + visibleItemCount >= totalItemCount);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.dialog_scheduled_live);
    this.backButton = ((RelativeLayout)findViewById(R.id.actionBarBackBtn));
    this.backButton.setOnClickListener(this);
    this.doneButton = ((RelativeLayout)findViewById(R.id.actionBarDoneBtn));
    this.doneButton.setOnClickListener(this);
    this.emptyView = ((TextView)findViewById(R.id.dialog_scheduled_live_textview));
    this.listView = ((ListView)findViewById(R.id.dialog_scheduled_live_listview));
    this.listView.setOnScrollListener(this);
    this.broadcastAdapter = new LiveBroadcastAdapter(this.context);
    // Both adapters are created, but only the one for the current provider is attached and given
    // this dialog as its selection listener.
    this.streamAdapter = new ScheduledLiveAdapter(this.context, this.settings.getFacebookId(), this.settings.getRequesterType());
    if (this.settings.isGoogle())
    {
      this.broadcastAdapter.setSelectionListener(this);
      this.listView.setAdapter(this.broadcastAdapter);
    }
    else if (this.settings.isFacebook2()){
      this.streamAdapter.setSelectionListener(this);
      this.listView.setAdapter(this.streamAdapter);
    }
  }

  @Override
  public void onResult2(int t, DataModel model){
    // Code 10: pages and accounts are parallel lists paired by index i, and privacy is then
    // requested for each pair.
    if(t == 10){
      PageListResult pageListResult = (PageListResult) model;
      if (pageListResult.getPages().size() == 0)
        emptyView.setVisibility(View.VISIBLE);
      for (int i = 0; i < pageListResult.getPages().size(); i++) {
        PageInfo page = (PageInfo) pageListResult.getPages().get(i);
        PageAccount account = (PageAccount) pageListResult.getAccounts().get(i);
        PagePair pair = new PagePair();
        pair.setPage(page);
        pair.setAccount(account);
        streamAdapter.getItems().add(pair);
      }

      loadPrivacyStatus();

      streamAdapter.notifyDataSetChanged();
    }else if(t == 11){
      PageAccount account = (PageAccount) model;
      ((PagePair) streamAdapter.getItems().get(account.getPosition())).setAccount(account);
      streamAdapter.notifyDataSetChanged();
    }else if(t == 12){
      CountedItem res = (CountedItem)model;

      new LiveReportClient(context).sendLog("UpdateStatus", res.getTitle());
      Log.d("bmw", "UpdateStatus: " + res.getTitle());
      finishWithBroadcast((PagePair) streamAdapter.getItems().get(selectedPosition));
    }


  }

  @Override
  public void onError(int t, int code, String message){
    dismiss();
    if(listener != null)
      listener.onError(t,code,message);
  }
  @Override
  public void onSuccess(String taskName, DataModel result)
  {
    // An empty page only shows the empty view and leaves the paging state unchanged, so pageCount
    // counts only non-empty pages.
    if (taskName == "GetBroadcastList")
    {
      BroadcastListResult listResult = (BroadcastListResult)result;
      if (listResult.getBroadcasts().size() == 0)
        emptyView.setVisibility(View.VISIBLE);
      else {
        this.nextPageToken = listResult.getNextPageToken();
        this.totalResults = listResult.getTotalResults();
        this.resultsPerPage = listResult.getResultsPerPage();
        this.pageCount += 1;
      }

      for (int i = 0; i < listResult.getBroadcasts().size(); i++) {
        LiveBroadcast item = (LiveBroadcast)listResult.getBroadcasts().get(i);

        // Keeps only broadcasts whose projection fits the mode, "360" when isLive360 and
        // "rectangular" otherwise; rows without content details or projection are dropped, yet
        // they still count in the server totals used for paging.
        if(settings.isLive360()){
          if ((item.getContentDetails() != null) && (item.getContentDetails().getProjection() != null) && (item.getContentDetails().getProjection().equals("360"))) {
            BroadcastStreamPair pair = new BroadcastStreamPair();
            pair.setBroadcast(item);
            this.broadcastAdapter.getItems().add(pair);
          }
        }else{
          if ((item.getContentDetails() != null) && (item.getContentDetails().getProjection() != null) && (item.getContentDetails().getProjection().equals("rectangular"))) {
            BroadcastStreamPair pair = new BroadcastStreamPair();
            pair.setBroadcast(item);
            this.broadcastAdapter.getItems().add(pair);
          }
        }
        this.broadcastAdapter.notifyDataSetChanged();


      }
      // Streams are fetched again for every row, earlier pages included.
      loadBroadcastStreams();
    }
    else if (taskName == "InsertAndBindStream"){
      if (this.listener != null)
        this.listener.onSuccess(taskName, result);
      dismiss();
    }
  }

  /**
   * These callbacks do nothing here.
   */
  @Override
  public void onFinish3()
  {
  }

  @Override
  public void onCompleted()
  {
  }

  @Override
  public void onStart(String text)
  {
  }
  @Override
  public void onError(final String taskName, final int code, final String message)
  {
    // Closes the dialog before forwarding, as the integer-coded onError also does.
    dismiss();
    if (this.listener != null)
      this.listener.onError(taskName,code, message);
  }

  /**
   * Fetches each row's bound stream on a background thread and posts it to a Handler with the row
   * index as msg.what; setStream and the refresh run on the thread whose looper the Handler took.
   * A failing row is printed and skipped, leaving its stream null, so bindAndInsertStream later
   * takes the bind path for it.
   */
  private void loadBroadcastStreams()
  {
    final Handler handler = new Handler() {
      @Override
      public void handleMessage(Message msg) {
        ((BroadcastStreamPair) broadcastAdapter.getItems().get(msg.what)).setStream((LiveStream) msg.obj);
        broadcastAdapter.notifyDataSetChanged();
      }
    };
    new Thread() {
      @Override
      public void run() {
        for (int i = 0; i < broadcastAdapter.getItems().size(); i++)
        {
          try
          {
            BroadcastStreamPair pair = (BroadcastStreamPair) broadcastAdapter.getItems().get(i);
            BroadcastManager broadcastManager = new BroadcastManager();
            LiveStream liveStream = broadcastManager.getLiveStream(pair.getBroadcast().getContentDetails().getBoundStreamId(), "cdn");
            Message locMessage = handler.obtainMessage(i, liveStream);
            handler.sendMessage(locMessage);
          } catch (Throwable e) {
            e.printStackTrace();
          }
        }
      }
    }
            .start();
  }

  /**
   * Starts one PrivacyLoader per pair with that pair's account token and its index, asking only
   * for the privacy field.
   */
  private void loadPrivacyStatus(){
    for (int i = 0; i < streamAdapter.getItems().size(); i++) {

      PagePair pair = (PagePair) streamAdapter.getItems().get(i);
      String[] types = new String[] {
              "privacy"
      };
      String fields = TextUtils.join(",", types);

      PrivacyLoader privacyLoader = new PrivacyLoader(
              context, settings.getFacebookId(),
              pair.getAccount().getToken(),
              settings.getRequesterType(), this);
      privacyLoader.requestPrivacy(i, fields);
    }
  }

  /**
   * Receives every outcome of the dialog: selection details, Facebook results, YouTube successes,
   * and errors from either provider.
   */
  interface ScheduledLiveListener
  {
      public abstract void onBroadcastSelected(String title);
      public abstract void onStreamSelected(String title);
      public abstract void onResult2(int t,DataModel data);
      public abstract void onError(int t, int code, String message);
      public abstract void onSuccess(String tag, DataModel result);
      public abstract void onError(String tag, int code, String message);
  }
}
