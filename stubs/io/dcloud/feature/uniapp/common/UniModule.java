// Stand-in for the uni-app host's module base class: the host sets mWXSDKInstance on the page that
// created the module and hands the page's activity results and destruction on.
package io.dcloud.feature.uniapp.common;

import android.content.Context;
import android.content.Intent;

public class UniModule {
    /**
     * Stays null here unless set by hand; the host sets it.
     */
    public Instance mWXSDKInstance;

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onActivityDestroy() {
    }

    public static class Instance {
        private final Context context;

        public Instance(Context context) {
            this.context = context;
        }

        public Context getContext() {
            return context;
        }
    }
}
