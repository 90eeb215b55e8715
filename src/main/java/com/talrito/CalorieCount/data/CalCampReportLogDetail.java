/*
 * Empty class that declares no fields and no methods.
 */
package com.talrito.CalorieCount.data;

public class CalCampReportLogDetail {
}
