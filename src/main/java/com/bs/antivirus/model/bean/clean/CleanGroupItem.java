/*
 * An empty class with no fields or methods; only its type is used.
 */
package com.bs.antivirus.model.bean.clean;

public class CleanGroupItem {
}
