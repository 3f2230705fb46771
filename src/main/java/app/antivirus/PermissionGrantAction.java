/*
 * Permission callback that forwards the outcome to PackageVerificationActivity's static handler,
 * passing the activity and the flag fixed at construction.
 */
package app.antivirus;

import com.bs.installer.PackageVerificationActivity;
import com.yanzhenjie.permission.Action;

import java.util.List;

public class PermissionGrantAction implements Action {

    private final PackageVerificationActivity activity;

    private final boolean grantedFlag;

    public PermissionGrantAction(PackageVerificationActivity activity, boolean grantedFlag) {
        this.activity = activity;
        this.grantedFlag = grantedFlag;
    }

    @Override
    public void onAction(Object data) {
        // The data argument is cast to a list of permission strings; any other type throws
        // ClassCastException.
        PackageVerificationActivity.onPermissionAction(activity, grantedFlag, (List<String>) data);
    }
}
