/*
 * Drives a scan of external storage through its presenter and renders the presenter's callbacks:
 * progress, the current file, unknown md5s, the threat list and the status. onCreate finds every
 * view before asking the presenter to count and scan, because the callbacks write into those
 * views. ScanItem is the record passed back for each scanned file or app.
 */
package com.bs.fullscan.activity;

import android.content.pm.ApplicationInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.bs.antivirus.R;
import com.bs.antivirus.model.bean.antivirus.VirusResponse;
import com.bs.common.app.MyApplication;

import app.antivirus.BaseActivity;
import app.antivirus.BaseActivityMembersInjector;
import app.antivirus.FullScanContract;
import app.antivirus.FullScanPresenter;
import app.antivirus.FullScanPresenterFactory;

import dagger.internal.MembersInjectors;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The launcher: scans the whole of external storage on open and lists the threats found, which
 * the Remove button removes.
 */
public class FullScanActivity extends BaseActivity<FullScanPresenter> implements FullScanContract.View {

    private TextView progressText;
    private TextView fileText;
    private TextView unknownText;
    private TextView threatsText;
    private TextView statusText;
    private Button removeButton;

    @Override
    protected void inject() {
        // Builds the presenter with a no-op members injector and the application's API provider,
        // then stores it in mPresenter. BaseActivity.onCreate calls this before attaching the
        // view.
        BaseActivityMembersInjector.injectPresenter(this, FullScanPresenterFactory.create(
                MembersInjectors.<FullScanPresenter>noOp(), MyApplication.getInstance().getApiProvider()));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // super.onCreate must come first: it injects mPresenter, which the click listener and the
        // scan calls below rely on.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_full_scan);
        progressText = findViewById(R.id.scan_progress);
        fileText = findViewById(R.id.scan_file);
        unknownText = findViewById(R.id.scan_unknown);
        threatsText = findViewById(R.id.scan_threats);
        statusText = findViewById(R.id.scan_status);
        removeButton = findViewById(R.id.remove_threats);
        removeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In the tests, a click deletes the listed threat files and the status then reads
                // Threats removed.
                mPresenter.saveResults();
            }
        });
        // Both calls run on every creation, so a recreated screen scans from the start again. The
        // tests show a second screen finding a listed threat again after the servers stop.
        mPresenter.countFiles();
        mPresenter.startFullScan(new ArrayList<ScanItem>());
    }

    @Override
    public void setTotalFileCount(int count) {
        // Shows 0 against the count; scan_progress takes the position and then the total, giving 0
        // / 3 for three files.
        progressText.setText(getString(R.string.scan_progress, 0, count));
    }

    @Override
    public void onItemScanned(ScanItem item, int position, int total) {
        // position reaches total on the last file, so three files end at 3 / 3.
        progressText.setText(getString(R.string.scan_progress, position, total));
        fileText.setText(item.file.getName());
    }

    @Override
    public void onUnknownFile(String md5) {
        // append keeps the earlier md5s, one per line, so the list grows over the course of the
        // scan.
        unknownText.append(getString(R.string.scan_unknown, md5) + "\n");
    }

    @Override
    public void showThreats(List<ScanItem> threats) {
        // The header carries the count and each threat's name follows on its own line, for example
        // Threats found: 1 then listed.com. An empty list gives only the header.
        StringBuilder text = new StringBuilder(getString(R.string.scan_threats, threats.size()));
        for (ScanItem threat : threats) {
            text.append('\n').append(threat.file.getName());
        }
        threatsText.setText(text);
        // Remove is enabled exactly when the list is not empty.
        removeButton.setEnabled(!threats.isEmpty());
    }

    @Override
    public void onScanFinished() {
        statusText.setText(R.string.scan_finished);
    }

    @Override
    public void onScanError() {
        statusText.setText(R.string.scan_error);
    }

    @Override
    public void onThreatsRemoved() {
        statusText.setText(R.string.threats_removed);
        // Disabling the button after removal stops a second click on files that are already gone.
        removeButton.setEnabled(false);
    }

    /**
     * One scanned file (or app) and the verdict on it.
     */
    public static class ScanItem {

        /**
         * The file on storage; the screens read its name, so items shown here need it set.
         */
        public File file;
        public String md5;
        public ApplicationInfo applicationInfo;
        public Drawable icon;
        public String name;
        /**
         * Stays null until a verdict is set; PackageVerificationActivity treats null as zero
         * positives.
         */
        public VirusResponse virusResponse;

        public String getMd5() {
            return md5;
        }

        public void setFile(File file) {
            this.file = file;
        }

        public VirusResponse getResponse() {
            return virusResponse;
        }

        public void setResponse(VirusResponse virusResponse) {
            this.virusResponse = virusResponse;
        }
    }
}
