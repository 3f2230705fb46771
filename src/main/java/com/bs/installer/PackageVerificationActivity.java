/*
 * Checks one APK, named by the path in the launching intent's data. It first needs read access to
 * external storage. The answer, whether immediate or from the permission dialog, goes through
 * PermissionGrantAction back to onPermissionAction, which either hands the file to the presenter
 * or shows that no check was done. The presenter then reports progress, and finally a result or an
 * error, through the FullScanView callbacks.
 */
package com.bs.installer;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import com.bs.antivirus.R;
import com.bs.common.app.MyApplication;
import com.bs.fullscan.activity.FullScanActivity;

import app.antivirus.BaseActivity;
import app.antivirus.FullScanContract;
import app.antivirus.FullScanPresenter2;
import app.antivirus.FullScanPresenterFactory2;
import app.antivirus.PackageVerificationMembersInjector;
import app.antivirus.PermissionGrantAction;

import dagger.internal.MembersInjectors;

import java.io.File;
import java.util.Arrays;
import java.util.List;

/**
 * Checks the APK handed to the app as the intent's data, once storage may be read.
 */
public class PackageVerificationActivity extends BaseActivity<FullScanPresenter2> implements FullScanContract.FullScanView {

    private static final int REQUEST_STORAGE = 1;
    private static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE};

    private File apkFile;
    private TextView progressText;
    private TextView nameText;
    private TextView resultText;

    @Override
    protected void inject() {
        PackageVerificationMembersInjector.create(FullScanPresenterFactory2.create(
                MembersInjectors.<FullScanPresenter2>noOp(), MyApplication.getInstance().getApiProvider())).injectMembers(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_package_verification);
        progressText = findViewById(R.id.check_progress);
        nameText = findViewById(R.id.check_name);
        resultText = findViewById(R.id.check_result);
        // The intent must carry data with a path; without it this line throws before any
        // permission is asked.
        apkFile = new File(getIntent().getData().getPath());
        // If the permission is already held, the grant path runs at once; otherwise the dialog's
        // answer arrives in onRequestPermissionsResult.
        if (checkSelfPermission(STORAGE[0]) == PackageManager.PERMISSION_GRANTED) {
            new PermissionGrantAction(this, true).onAction(Arrays.asList(STORAGE));
        } else {
            requestPermissions(STORAGE, REQUEST_STORAGE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // An empty grantResults, which Android delivers when the request is interrupted, counts as
        // denied.
        boolean granted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
        new PermissionGrantAction(this, granted).onAction(Arrays.asList(permissions));
    }

    /**
     * The answer to the storage permission: granted checks the file, denied says it was not.
     */
    public static void onPermissionAction(PackageVerificationActivity activity, boolean granted, List<String> permissions) {
        // Being a member of this class lets the static method reach the private apkFile and
        // resultText of the activity it is given.
        if (granted) {
            activity.mPresenter.scanFile(activity.apkFile);
        } else {
            activity.resultText.setText(R.string.check_not_done);
        }
    }

    @Override
    public void showProgress(long progress) {
        // Each progress value replaces the last in check_progress.
        progressText.setText(getString(R.string.check_progress, progress));
    }

    @Override
    public void showResult(FullScanActivity.ScanItem result) {
        // A result always sets progress to 100, whatever the last showProgress value was.
        progressText.setText(getString(R.string.check_progress, 100));
        nameText.setText(result.name);
        // A null verdict counts as 0 positives and shows check_clean. For example, 3 positives
        // shows check_positives with 3, while 0 shows check_clean.
        int positives = result.getResponse() == null ? 0 : result.getResponse().getPositives();
        resultText.setText(positives > 0 ? getString(R.string.check_positives, positives) : getString(R.string.check_clean));
    }

    @Override
    public void showError() {
        // Only the result text changes; the progress line keeps its last value.
        resultText.setText(R.string.check_failed);
    }
}
