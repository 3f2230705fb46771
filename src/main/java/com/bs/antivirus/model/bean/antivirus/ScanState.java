/*
 * Lists the states a scan result can be marked with; SCAN_SUCCESS is the only one.
 */
package com.bs.antivirus.model.bean.antivirus;

public enum ScanState {
    SCAN_SUCCESS
}
