/*
 * Pairs an Android account, given by name and type, with a count. Pairs are ordered and compared
 * by account alone, and each one serializes to a JSON object. toJsonArray turns a list of pairs
 * into a JSON array and drops every entry whose count is not positive.
 */
package com.evrevo.backup;

import android.accounts.Account;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AccountCount implements Comparable {
   
   Account account = null; 
   /**
    * Starts at -1, so an entry whose count is never set produces no JSON object and is left out of
    * any array.
    */
   int count = -1;
   
   @Override
   public int compareTo(Object inCount) {
      return(compareWith((AccountCount)inCount));
   }
   
   AccountCount(String name, String type) {
      account = new Account(name, type);
   }
   
   /**
    * Compares by name, then by type to break a tie; for example ("a","x") sorts before ("a","y").
    */
   public int compareWith(AccountCount inCount) {
      int result = account.name.compareTo(inCount.account.name);
      if(result == 0) {
         result = account.type.compareTo(inCount.account.type);
      }
      
      return(result);
   }
   
   @Override
   public boolean equals(Object inCount) {
      if(inCount instanceof AccountCount) {
         // Equality looks at the account only, so two entries with different counts are still
         // equal.
         return(account.equals(((AccountCount)inCount).account));
      }
      return(super.equals(inCount));
   }
   
   public JSONObject toJson() {
      JSONObject retVal = null;
      
      if(count > 0) {
         retVal = new JSONObject();
         
         try {
            retVal.put("Name", account.name);
            retVal.put("Type", account.type);
            retVal.put("Count", count);
         }
         catch (Exception e) {
            // Any failure while filling the object returns null rather than a partly filled
            // object.
            retVal = null;
         }
      }
      
      return(retVal);
   }
   
   public static JSONArray toJsonArray(List list) {
      JSONArray array = new JSONArray();

      if(list != null) {
         for(Object obj : list) {
            // Every element must be an AccountCount, or the cast throws ClassCastException.
            JSONObject obj_json = ((AccountCount)obj).toJson();
            if(obj_json != null) {
               array.put(obj_json);
            }
         }
      }
      return(array);
   }
   
}
