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

public class AccountSelectDialog extends Dialog implements AccountListAdapter.OnAccountClickListener {

    private Context context;
    private ListView listView;
    private AccountListAdapter adapter;
    private AccountList accounts;
    private RelativeLayout selectedRow;
    /**
     * Starts at 0, so OK with no click picks the first account. If no accounts were added, the
     * lookup in selectAccount throws IndexOutOfBoundsException.
     */
    private int selectedIndex = 0;
    private TextView okButton;
    private TextView cancelButton;
    private AccountSelectListener listener;

    public interface AccountSelectListener {
        void onAccountSelected(DataModel info);
        void onCancel();
    }

    public AccountSelectDialog(Context context, int themeResId, AccountSelectListener listener) {
        super(context, themeResId);

        this.context = context;
        this.listener = listener;
        adapter = new AccountListAdapter(this.context);
        accounts = new AccountList();
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.account_list_dialog);

        listView = (ListView) findViewById(R.id.account_list);
        listView.setBackgroundColor(Color.TRANSPARENT);
        listView.setAdapter(adapter);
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

    public boolean hasSingleAccount() {

        // True only when exactly one account has been added; an empty list gives false.
        return accounts.getItems().size() == 1;
    }
    public void addAccount(AccountInfo item) {

        // The same object goes into both lists, so marking it selected later is also visible
        // through the adapter.
        accounts.getItems().add(item);
        adapter.getItems().add(item);
        adapter.notifyDataSetChanged();
    }

    private void selectAccount(int index) {
        // select account
        if (listener != null) {
            AccountInfo item = accounts.getItems().get(index);
            // Selection flags are only ever set here, never cleared, so every account confirmed
            // while the dialog is open stays marked in the list sent to the listener.
            item.setSelected(true);
            listener.onAccountSelected(accounts);
        }
    }

    private void notifyCancelled() {
        if (listener != null) {
            listener.onCancel();
        }
    }

    @Override
    public void onBackPressed() {
        notifyCancelled();
        super.onBackPressed();
    }

    @Override
    public void onAccountClick(int index, RelativeLayout row) {

        // Clicking the highlighted row a second time confirms it without closing the dialog.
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
