// Stand-in for Zendesk's help center screen: the builder starts it with the chosen ids.
package zendesk.support.guide;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * Has no onCreate or layout, so it opens blank, unlike Zendesk's help center.
 */
public class HelpCenterActivity extends Activity {
    public static final String EXTRA_CATEGORY_IDS = "category_ids";
    public static final String EXTRA_SECTION_IDS = "section_ids";

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private final Intent mIntent = new Intent();

        public Builder withArticlesForCategoryIds(long... ids) {
            mIntent.putExtra(EXTRA_CATEGORY_IDS, ids);
            return this;
        }

        public Builder withArticlesForSectionIds(long... ids) {
            mIntent.putExtra(EXTRA_SECTION_IDS, ids);
            return this;
        }

        public void show(Context context) {
            context.startActivity(mIntent.setClass(context, HelpCenterActivity.class));
        }
    }
}
