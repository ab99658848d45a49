package unnamed;

import android.support.v4.app.FragmentActivity;

/**
 * Base of the screens that hold support fragments (ViewerPageActivity).
 */
public class BaseActivity extends FragmentActivity {
}
