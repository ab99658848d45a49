/*
 * Shows a list of sessions in a dialog and reports the chosen row's position to a
 * DownloadListener. Sessions added through addAccount go into a list whose order matches the
 * adapter's rows, so a row index from the adapter also indexes the session list. The adapter calls
 * back onAccountClick, which tracks the highlighted row. OK, or a second click on the highlighted
 * row, reports that row's index through onProgress, while Cancel or Back report onFinished.
 * addAccount can be called before the dialog is shown, because the adapter is built in the
 * constructor.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dradalia.camerafi.live.youtube_lib.R;

import java.util.ArrayList;

public class AccountPickerDialog extends Dialog implements AccountListAdapter.OnAccountClickListener {

    private Context context;
    private ListView listView;
    private AccountListAdapter adapter;
    private ArrayList<SessionInfo> accounts;
    private RelativeLayout selectedRow;
    /**
     * Defaults to 0, so pressing OK before any row is clicked reports the first row.
     */
    private int selectedIndex = 0;
    private TextView okButton;
    private TextView cancelButton;
    private DownloadListener listener;

    public AccountPickerDialog(Context context, int themeResId, DownloadListener listener) {
        super(context, themeResId);

        this.context = context;
        this.listener = listener;
        adapter = new AccountListAdapter(this.context);
        accounts = new ArrayList<>();
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.account_list_dialog);

        listView = (ListView) findViewById(R.id.account_list);
        listView.setBackgroundColor(Color.TRANSPARENT);
        listView.setAdapter(adapter);
        // Registering this dialog as the adapter's listener is what routes row clicks into
        // onAccountClick.
        adapter.setListener(this);

        okButton = (TextView) findViewById(R.id.account_list_dialog_ok_btn);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // select account
                selectAccount(selectedIndex);
                dismiss();
            }
        });
        cancelButton = (TextView) findViewById(R.id.account_list_dialog_cancel_btn);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // cancel
                notifyCancelled();
                dismiss();
            }
        });
    }

    public void addAccount(SessionInfo item) {

        // The adapter row is built from the session: its name goes into the link field and its
        // user id into the image URL field. Both lists grow together, so their indices stay
        // aligned.
        AccountInfo account = new AccountInfo();
        account.setLink(item.getName());
        account.setImageUrl(item.getUserId());

        accounts.add(item);
        adapter.getItems().add(account);
        adapter.notifyDataSetChanged();
    }

    private void selectAccount(int index) {
        // select account
        if (listener != null) {
            // Only the row index is passed, with 1 as the second argument; no session object is
            // handed over.
            listener.onProgress(index, 1);
        }
    }

    private void notifyCancelled() {
        if (listener != null) {
            listener.onFinished();
        }
    }

    @Override
    public void onBackPressed() {
        notifyCancelled();
        super.onBackPressed();
    }

    @Override
    public void onAccountClick(int index, RelativeLayout row) {

        // A click on the row that is already highlighted confirms it at once without dismissing
        // the dialog. The highlight code below still runs, so that row stays highlighted.
        if (selectedRow == row) {
            selectAccount(index);
        }
        if (selectedRow != null) {
            selectedRow.setBackgroundColor(Color.parseColor("#f31b1b1b"));
        }
        if (row != null) {
            row.setBackgroundColor(Color.parseColor("#cccba2a9"));
        }
        selectedIndex = index;
        selectedRow = row;
    }
}
