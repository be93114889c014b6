/*
 * Plain holder of thirteen public String fields and no methods. RowNumber, PageSize and
 * TotalRecord are Strings too, so arithmetic on them needs parsing first.
 */
package com.fentevo.bharatcourier.Models;

public class DetailsModel {
     public String  AwbNo;
     public String  BoxNo;
     public String Consignee;
     public String ConsigneeAddress;
     public String ConsigneePin;
     public String Amount;
     public String Phone;
     public String PaymentType;
     public String RowNumber;
     public String PageSize;
     public String TotalRecord;
     public String RunSheetNo;
     public String HideColumns;
}
