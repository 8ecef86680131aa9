// Replacement for androidx.databinding:viewbinding, which no registry serves; PermissionX calls it.
package androidx.viewbinding;

import android.view.View;

public interface ViewBinding {
    View getRoot();
}
