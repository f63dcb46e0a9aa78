// Stand-in for androidx core's NavUtils, which no registry here serves.
package unnamed;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

public final class ParentActivityIntents {

    /** The intent of the parent activity that the manifest declares for component, or null. */
    public static Intent getParentActivityIntent(Context context, ComponentName component) throws PackageManager.NameNotFoundException {
        String parent = context.getPackageManager().getActivityInfo(component, 0).parentActivityName;
        // NavUtils would make a main-activity intent when the parent has no parent of its own.
        return parent == null ? null : new Intent().setComponent(new ComponentName(component.getPackageName(), parent));
    }
}
