/*
 * Shows a list of YouTube accounts in a dialog and reports the user's choice through a
 * DownloadListener. addAccount fills both an internal account list and the adapter's items, and
 * onCreate attaches that adapter to the ListView. Row clicks from the adapter move a highlighted
 * selection. The OK button, a second click on the selected row, the Cancel button and the back key
 * turn that selection into listener calls: a choice arrives as onProgress with the row index, and
 * a cancel as onFinished.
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

public class AccountListDialog extends Dialog
        implements AccountListAdapter.OnAccountClickListener {
    private Context context = null;
    /**
     * Grows in step with the adapter's items because addAccount appends to both in one call, so an
     * index reported to the listener lines up with this list.
     */
    private ArrayList<YouTubeAccount> accounts = null;
    private ListView accountList = null;
    private TextView okButton = null;
    private TextView cancelButton = null;
    private AccountListAdapter accountAdapter = null;
    private RelativeLayout selectedRow = null;
    /**
     * Starts at 0, so pressing OK before any row is clicked reports the first row.
     */
    private int selectedIndex = 0;
    private DownloadListener accountListener = null;

    public AccountListDialog(Context context, int theme, DownloadListener accountListener) {
        super(context, theme);

        this.context = context;
        this.accountListener = accountListener;
        // The adapter is built here rather than in onCreate so addAccount works before the dialog
        // is first shown; the rows appear once onCreate attaches it.
        accountAdapter = new AccountListAdapter(this.context);
        accounts = new ArrayList<>();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.account_list_dialog);

        accountList = (ListView) findViewById(R.id.account_list);
        accountList.setBackgroundColor(Color.TRANSPARENT);
        accountList.setAdapter(accountAdapter);
        accountAdapter.setListener(this);

        okButton = (TextView) findViewById(R.id.account_list_dialog_ok_btn);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onAccountSelected(selectedIndex);
                dismiss();
            }
        });

        cancelButton = (TextView) findViewById(R.id.account_list_dialog_cancel_btn);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onCancel();
                dismiss();
            }
        });
    }

    public void addAccount(YouTubeAccount account) {
        AccountInfo newAccount = new AccountInfo();

        newAccount.setLink(account.getAccessToken());
        newAccount.setImageUrl(account.getRefreshToken());
        accounts.add(account);
        accountAdapter.getItems().add(newAccount);
        // Redraws the list so an account added while the dialog is showing appears at once.
        accountAdapter.notifyDataSetChanged();
    }

    private void onAccountSelected(int index) {
        if (accountListener != null) {
            // The progress callback carries the chosen row index; its second argument is always 0
            // here.
            accountListener.onProgress(index, 0);
        }
    }

    private void onCancel() {
        if (accountListener != null) {
            accountListener.onFinished();
        }
    }

    @Override
    public void onBackPressed() {
        onCancel();

        super.onBackPressed();
    }

    @Override
    public void onAccountClick(int position, RelativeLayout row) {
        // a second click on the already selected row confirms it
        if (selectedRow == row) {
            onAccountSelected(position);
        }

        // The previously highlighted row gets its normal colour back before the new row is
        // highlighted, so only one row stays marked.
        if (selectedRow != null) {
            selectedRow.setBackgroundColor(Color.parseColor("#f31b1b1b"));
        }

        if (row != null) {
            row.setBackgroundColor(Color.parseColor("#cccba2a9"));
        }

        selectedIndex = position;
        selectedRow = row;
    }
}
