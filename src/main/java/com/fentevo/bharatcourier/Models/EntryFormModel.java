/*
 * Mutable record of thirty-six public String fields and no methods. The local database handlers
 * return lists of it, and the RTO screen reads it for display and upload.
 */
package com.fentevo.bharatcourier.Models;

public class EntryFormModel {
     public String  AwbNo;
     public String  BoxNo;
     public String BoxWeight;
     public String Consignee;
     public String ConsigneePin;
     public String Amount;
     public String IdProof;
     public String IdProofNo;
     public String Phone;
     public String PaymentType;
     public String DeliveryStatus;
     public String RcName;
     public String RcRelation;
     public String RcPhone;
     public String Remarks;
     /**
      * Posted to the server under the key Rto_Reason. Remarks is not among the uploaded
      * parameters.
      */
     public String RcRemark;
     public String RcTime;
     public String Ecode;
     public String Image;
     public String Signature;
     public String IsUpdated;
     /**
      * The RTO list labels "0", in any case, as NO and any other value as YES. Rows with "1", in
      * any case, get the red button and orange background.
      */
     public String IsUpdatedOnLive;
     public String CreatedDate;
     public String Address;
     public String Longitude;
     public String Latitude;
     public String PktStatus;
     public String DeliveryTime;
     public String ReceivedAmount;
     public String RowNumber;
     public String PageSize;
     public String TotalRecord;
     public String RunSheetNo;
     public String HideColumns;
     public String ServerDate;
     public String NegativeRemarks;

}
