package com.evrevo.util;

import android.text.TextUtils;

import java.util.ArrayList;

/**
 * Converts between VCard objects and vCard 2.1 text. Property ids are the numbers passed to the
 * VCardFields helpers; encoding and parsing must agree on them.
 */
public class VCardCodec implements Marker {
  /**
   * Splits raw text into content lines, each tagged with the property id looked up in
   * VCardDictionary.propertyTable.
   */
  public static VCardParser tokenize(String str) {
    VCardParser tokens = new VCardParser();
    tokens.parse(str, VCardDictionary.propertyTable);
    return tokens;
  }

  /**
   * Returns null for a null card. Properties are written in the fixed order of this method, so
   * moving a block changes the output order.
   */
  public static String write(VCard vcard) {
    if (vcard == null) {
      return null;
    }
    StringBuffer builder = new StringBuffer();
    // One range table is shared by every property of this card.
    RangeTable rangeTable = VCardFields.newRangeTable(0);
    // The header is always version 2.1, whatever vcard.version holds.
    builder.append(VCardFields.formatBegin("2.1"));
    if (vcard.name != null) {
        if (vcard.name.present)
          builder.append(VCardFields.formatName(3, vcard.name, rangeTable));
    }
    String tel;
	if (vcard.phones.size() > 0 && vcard.phones.size() > 0) {
      for (int i = 0; i < vcard.phones.size(); i++) {
          tel = ((LabeledValue) vcard.phones.get(i)).value;
          // Phone numbers with an empty value are not written.
          if (tel.length() > 0)
            builder.append(VCardFields.formatProperty(4, tel, rangeTable));
      }
    }
     
    if (vcard.groupNames.size() > 0) {
      for (int i = 0; i < vcard.groupNames.size(); i++) {
        String groupName = ((LabeledValue) vcard.groupNames.get(i)).value;
        if (groupName.length() > 0)
          builder.append(VCardFields.formatProperty(14, groupName, rangeTable));
      }
    }
    if (vcard.emails.size() > 0) {
      for (int i = 0; i < vcard.emails.size(); i++) {
          LabeledValue emailEntry = (LabeledValue) vcard.emails.get(i);
          if (emailEntry.value != null) {
            builder.append(VCardFields.formatEmail(emailEntry, rangeTable));
          }
       }
    }
	
    // Entries equal to "-1" become a blank slot and all entries are joined by commas, e.g.
    // ["A","-1","B"] gives "A, ,B".
    if (vcard.categories.size() > 0) {
        int numbers = vcard.categories.size();
        String str = "";
        String c = null;
       boolean hasNzCat = false;
        for (int k = 0; k < numbers; k++) {
          c = (String) vcard.categories.get(k);
		  if (c.compareTo("-1") == 0) {
			  str = new StringBuilder(String.valueOf(str)).append(" ").toString();
		  } else {
			hasNzCat = true;
			str = new StringBuilder(String.valueOf(str)).append(c).toString();
		  }
        
	        if (k < numbers - 1) {
	        	str = new StringBuilder(String.valueOf(str)).append(",").toString();
	        }
        }
        // Written only if the last entry is not blank and at least one entry is not "-1". A list
        // of only "-1" entries emits nothing.
        if (c != null && c.trim().length() > 0
                    && hasNzCat)
          builder.append(VCardFields.formatProperty(23, str, rangeTable));
    }
   // A "-1" entry adds ";". Any other entry is followed by "," unless it is the last or already
   // contains ";". For example ["A","-1","B"] gives "A,;B".
   if (vcard.multiValues.size() > 0) {
    int numbers = vcard.multiValues.size();
      boolean a = false;
      String str = "";
      String c = null;
        for (int k = 0; k < numbers; k++) {
          c = (String) vcard.multiValues.get(k);
		  if (c.compareTo("-1") == 0) {
			  str = new StringBuilder(String.valueOf(str)).append(";").toString();
		  } else {
			  a = true;
			  if(k < numbers - 1 && !c.contains(";"))
				  str = new StringBuilder(String.valueOf(str)).append(c).append(",").toString();
			  else
				  str = new StringBuilder(String.valueOf(str)).append(c).toString();
		  }
       }
       // The same rule as categories applies: the last entry must be non-blank and at least one
       // entry must be real.
       if (c != null && c.trim().length() > 0
                    && a)
          builder.append(VCardFields.formatProperty(43, str, rangeTable));
    }
	
   if (!TextUtils.isEmpty(vcard.encodedValue)) {
      builder.append(VCardFields.formatEncodedProperty(33, vcard.encodedValue, rangeTable));
    }

    if (vcard.addresses.size() > 0) {
      for (int i = 0; i < vcard.addresses.size(); i++) {
          LabeledValue e = (LabeledValue) vcard.addresses.get(i);
          if (e.value != null) {
            builder.append(VCardFields.formatAddress(e, rangeTable));
          }
       }
    }
	
    
      if (vcard.sipAddresses.size() > 0) {
      for (int i = 0; i < vcard.sipAddresses.size(); i++) {
          LabeledValue e = (LabeledValue) vcard.sipAddresses.get(i);
          if (e.value != null) {
            builder.append(VCardFields.formatSipAddress(e, rangeTable));
          }
       }
    }
    
    if (vcard.urls.size() > 0) {
        for (int i = 0; i < vcard.urls.size(); i++) {
        	Url url = (Url) vcard.urls.get(i);
        	if(url.present)
        		builder.append(VCardFields.formatUrl(url, rangeTable));
        }
    }
    
    
    
    if (vcard.typedValues.size() > 0) {
        for (int i = 0; i < vcard.typedValues.size(); i++) {
            LabeledValue LabeledValue = (LabeledValue) vcard.typedValues.get(i);
            if (LabeledValue.value != null) {
              builder.append(VCardFields.formatTypedValue(LabeledValue.value, LabeledValue.type, rangeTable));
            }
         }
      }
    
    if (vcard.customProperties.size() > 0) {
        for (int i = 0; i < vcard.customProperties.size(); i++) {
        	VCardProperty property = (VCardProperty) vcard.customProperties.get(i);
        	if(property.present)
        	   builder.append(VCardFields.formatCustomProperty(property, rangeTable));
        }
    }
     
    
	
    if (!TextUtils.isEmpty(vcard.simpleText)) {
      builder.append(VCardFields.formatProperty(7, vcard.simpleText, rangeTable));
    }
    
   
    if (vcard.birthdays.size() > 0) {
        for (int i = 0; i < vcard.birthdays.size(); i++) {
            DateEntry dateEntry = (DateEntry) vcard.birthdays.get(i);
            // A year of 0 or less means no date, so nothing is written for it.
            if(dateEntry.year > 0) {
            	String birthday = VCardFields.formatBirthday(dateEntry);
            	builder.append(birthday);
            }
            
            // The flag line is written on its own test, so it can appear without a birthday line.
            if(dateEntry.flag >= 0) {
            	builder.append(VCardFields.formatIntProperty(37,dateEntry.flag));
            }
        }
     }
    
    
    if (vcard.anniversaries.size() > 0) {
        for (int i = 0; i < vcard.anniversaries.size(); i++) {
        	DateEntry aniEntry = (DateEntry) vcard.anniversaries.get(i);
        	if(aniEntry.year > 0) {
        		String aniversary = VCardFields.formatAnniversary(aniEntry);
            	builder.append(aniversary);
        	}
         }
    }
    
    
    if (vcard.dates.size() > 0) {
    	for (int i = 0; i < vcard.dates.size(); i++) {
    		DateEntry dateEntry = (DateEntry) vcard.dates.get(i);
    		if(dateEntry.year > 0) {
    			builder.append(VCardFields.formatDate(dateEntry));
    		}
    	}
    }
    
    if (vcard.labeledDates.size() > 0) {
    	for (int i = 0; i < vcard.labeledDates.size(); i++) {
    		DateEntry dateEntry = (DateEntry) vcard.labeledDates.get(i);
    		if(dateEntry.year > 0) {
    			builder.append(VCardFields.formatLabeledDate(dateEntry,rangeTable));
    		}
    	}
    }
    
    if (vcard.links.size() > 0) {
      for (int i = 0; i < vcard.links.size(); i++) {
          LabeledValue  Url= (LabeledValue) vcard.links.get(i);
          if (Url.value != null) {
        	  builder.append(VCardFields.formatLink(Url, rangeTable));
          }
       }
    }

    if (vcard.entries.size() > 0) {
      builder.append(VCardFields.formatEntries(vcard.entries));
    }

    // -1 marks an unset flag.
    if (vcard.flag != -1) {
      builder.append(VCardFields.formatFlag(vcard.flag));
    }

    if (vcard.rawValue != null) {
      builder.append(VCardFields.formatRawValue(vcard.rawValue));
    }
    
    if(vcard.extension != null&&vcard.extension.value != null&&vcard.extension.value.length() != 0){
		builder.append(VCardFields.formatExtension(vcard.extension));
	}
    
	
    // Account lines are built here verbatim, each ending in CRLF, with no escaping of the value.
    if(vcard.account != null&&!TextUtils.isEmpty(vcard.account.name)){
    	String  account = "X-ACCOUNT-N:" + vcard.account.name;
    	builder.append(account + "\r\n");
    }
    
    if(vcard.account != null&&!TextUtils.isEmpty(vcard.account.icon)){
    	String  account = "X-ACCOUNT-ICON;ENCODING=BASE64:" + vcard.account.icon;
    	builder.append(account + "\r\n");
    }
    
    
    if(vcard.account != null&&!TextUtils.isEmpty(vcard.account.type)){
    	String  account = "X-ACCOUNT-TYPE:" + vcard.account.type;
    	builder.append(account + "\r\n");
    }
    
    if(vcard.group != null&&!TextUtils.isEmpty(vcard.group.name)){
    	builder.append(VCardFields.formatProperty(21, vcard.group.name, rangeTable));
		// Type 1 is written as a system group, and the group named "Contacts" also gets
		// ";DEFAULT". Every other type is written as "Normal".
		switch(vcard.group.type){
		case 1:
			String Str = "System";
			if("Contacts".equals(vcard.group.name))
				Str += ";DEFAULT";
			builder.append(VCardFields.formatProperty(22, Str, rangeTable));
			break;
			default:
				builder.append(VCardFields.formatProperty(22, "Normal", rangeTable));
				break;
		}
		
    	if(!TextUtils.isEmpty(vcard.group.displayName)){
    		String gsenDisp = "X-GDISPN :" + vcard.group.displayName;
    		builder.append(gsenDisp + "\r\n");
    	}

    }

    if(vcard.favorite != null){
    	String  favorite = "X-FAVORITE:" + vcard.favorite;
    	builder.append(favorite + "\r\n");
    }
    
    if(vcard.rawExtra != null&& !TextUtils.isEmpty(vcard.rawExtra)){
    	builder.append(VCardFields.formatRawExtra(vcard.rawExtra));
    }

    if(vcard.primaryTypedText != null&&vcard.primaryTypedText.label != null&&vcard.primaryTypedText.label.length() != 0){
    	builder.append(VCardFields.formatPrimaryTypedText(vcard.primaryTypedText.label));
    }
    
    if(vcard.secondaryTypedText != null&&vcard.secondaryTypedText.label != null&&vcard.secondaryTypedText.label.length() != 0){
    	builder.append(VCardFields.formatSecondaryTypedText(vcard.secondaryTypedText.label));
    }
    
    if(vcard.tertiaryTypedText != null&&vcard.tertiaryTypedText.label != null&&vcard.tertiaryTypedText.label.length() != 0){
    	builder.append(VCardFields.formatTertiaryTypedText(vcard.tertiaryTypedText.label));
    }
    // The END line is always last, even when no property was written.
    builder.append(VCardFields.formatEnd());    
    return builder.toString();
  }
  
  /**
   * Parses text that may hold several cards. Returns null for null or empty input and one VCard
   * per non-empty chunk otherwise.
   */
  public static ArrayList parseAll(String data) {
		if (!TextUtils.isEmpty(data)) {
			ArrayList allContacts = new ArrayList();
			VCard vcard;
			ContentLine content;
			// One range table serves every card in the input.
			RangeTable rangeTable = VCardFields.newRangeTable(0);
			
			// The split removes the "BEGIN:VCARD" marker itself, so each chunk is tokenized
			// without it. Any non-empty text before the first marker still yields a card.
			String[] contactStrings = data.split("BEGIN:VCARD");	 
			for(int j=0; j < contactStrings.length;j++){
				// Input that starts with the marker leaves an empty first chunk, which is skipped.
				if(TextUtils.isEmpty(contactStrings[j]))continue;
				vcard = new VCard();
				VCardParser tokens = tokenize(contactStrings[j]);
				// Single-valued properties keep the last line seen. List properties accumulate,
				// and ids not listed here are ignored.
				for (int i = 0; i < tokens.lines.size(); i++) {
					content = (ContentLine) tokens.lines.elementAt(i);
					switch (content.propertyId) {
					case 2:
						vcard.version = VCardFields.parseVersion(content,rangeTable);
						break;
					case 3:
						vcard.name = VCardFields.parseName(content,rangeTable);
						break;
					case 4: {
						LabeledValue tephone = VCardFields.parsePhone(content, rangeTable);
						if (tephone != null) {
							vcard.phones.add(tephone);
						}
						break;
					}
					case 5:{
						LabeledValue labeledValue= VCardFields.parseEmail(content);
						if(labeledValue !=null)
							vcard.emails.add(labeledValue);
						
					}break;
					case 6:{
						LabeledValue address=VCardFields.parseAddress(content,rangeTable);
						if(address!=null)
						vcard.addresses.add(address);
						}break;
						
					case 7:
						vcard.simpleText = VCardFields.parseSimpleText(content,rangeTable);
						break;
					case 8:
						vcard.secondaryText = VCardFields.parseSecondaryText(content,rangeTable);
						break;
					case 9:{
						VCardProperty customTag= VCardFields.parseCustomProperty(content,rangeTable);
						if(customTag!=null) {
							vcard.customProperties.add(customTag);
						}
							
					}break;
					case 10:{
						Url url=VCardFields.parseUrl(content,rangeTable);
						if(url!=null)
						vcard.urls.add(url);
						}break;
					case 11:{
						DateEntry dataEntry = VCardFields.parseBirthday(content);
						if(dataEntry !=null)
						vcard.birthdays.add(dataEntry);
					}break;
					case 12:
						vcard.primaryTypedText = VCardFields.parseTypedText(content,rangeTable);
						break;
					case 13:{
						LabeledValue labeledValue= VCardFields.parseTypedValue(content,rangeTable);
						if(labeledValue !=null)
							vcard.typedValues.add(labeledValue);
					}break;
					case 14:{
						LabeledValue group =VCardFields.parseGroupName(content,rangeTable);
						if(group !=null)
						vcard.groupNames.add(group);
					}
					break;
					case 15:
						vcard.extraInfo = VCardFields.parseExtraInfo(content);
						break;
					case 16:
						vcard.entries = VCardFields.parseEntries(content,rangeTable);
						break;
					case 21:
						vcard.group = VCardFields.parseGroup(content,rangeTable);
						break;
					case 23:
						vcard.categories = VCardFields.parseCategories(content,rangeTable);
						break;
					case 30:
						vcard.account = VCardFields.parseAccount(content,rangeTable);
						break;
					case 31:{
						LabeledValue sipaddres =VCardFields.parseSipAddress(content,rangeTable);
						if(sipaddres !=null)
						vcard.sipAddresses.add(sipaddres);
					}
					break;
					case 32:{
						DateEntry customdata =VCardFields.parseCustomDate(content,rangeTable);
						if(customdata !=null)
						{
							// Dates without a custom label go to dates and labeled ones go to
							// labeledDates. write uses a different formatter for each list.
							if(customdata.label==null)
							vcard.dates.add(customdata);
							else{
								vcard.labeledDates.add(customdata);
							}
						}
					}break;
						
					case 35:{
						DateEntry anniversaryDate=VCardFields.parseAnniversary(content);
						if(anniversaryDate !=null)
						vcard.anniversaries.add(anniversaryDate);}
						break;
						
					case 36:{
						LabeledValue Url =VCardFields.parseLink(content);
						if(Url !=null)
						vcard.links.add(Url);
					}
					break;
					case 37:
						vcard.parsedFlag = VCardFields.parseFlag(content);
						break;
					case 38:
						vcard.favorite = VCardFields.parseFavorite(content,rangeTable);
						break;
					case 39:
						// Stored trimmed here, unlike in parse.
						vcard.rawValue = content.value.trim();
						break;
					case 40:
						vcard.secondaryTypedText = VCardFields.parseTypedText(content,rangeTable);
						break;
					case 41:
						vcard.tertiaryTypedText = VCardFields.parseTypedText(content,rangeTable);
						break;
					case 42:
						vcard.rawExtra = content.value.trim();
						break;
					case 43:
						vcard.multiValues = VCardFields.parseMultiValues(content,rangeTable);
						break;
					}
	
				}
				allContacts.add(vcard);
			}
			
			return allContacts;
		}
		return null;
	}  
   
  /**
   * Parses the whole text as one card. If it holds several cards, their lines are merged into a
   * single VCard. Returns null for null or empty input.
   */
  public static VCard parse(String data) {
    if(!TextUtils.isEmpty(data)){
        VCard vcard = new VCard();
        ContentLine content;
        RangeTable rangeTable = VCardFields.newRangeTable(0);
      
		// Ids 40 to 43 are not handled here and are dropped, although parseAll reads them.
		VCardParser tokens = tokenize(data);
        for(int i = 0; i < tokens.lines.size(); i++) {
          content = (ContentLine) tokens.lines.elementAt(i);
          switch(content.propertyId) {

            case 2: {
              vcard.version = VCardFields.parseVersion(content,rangeTable);
              break;
            }
            case 3: {
              vcard.name = VCardFields.parseName(content,rangeTable);
              break;
            }
            case 4: {
            	LabeledValue tephone = VCardFields.parsePhone(content,rangeTable);
				if(tephone !=null)
				vcard.phones.add(tephone);
              break;
            }

            case 5: {
            	LabeledValue labeledValue= VCardFields.parseEmail(content);
				if(labeledValue !=null)
					vcard.emails.add(labeledValue);
              break;
            }
            case 6: {
            	LabeledValue address=VCardFields.parseAddress(content,rangeTable);
            	 if(address!=null)
					vcard.addresses.add(address);
              break;
            }
            case 7: {
              vcard.simpleText = VCardFields.parseSimpleText(content,rangeTable);
              break;
            }
            case 8: {
              vcard.secondaryText = VCardFields.parseSecondaryText(content,rangeTable);
              break;
            }
           
            case 9: {
            	VCardProperty customTag= VCardFields.parseCustomProperty(content,rangeTable);
			   if(customTag!=null) {
					 vcard.customProperties.add(customTag);
			   }
			  }
			  break;
			   case 10: {
            	Url url=VCardFields.parseUrl(content,rangeTable);
				if(url!=null)
				vcard.urls.add(url);
			  }
			  break;
			  
            case 11: {
            	DateEntry dataEntry = VCardFields.parseBirthday(content);
            	if(dataEntry !=null)
            	vcard.birthdays.add(dataEntry);
              break;
            }
            
            case 12: {
              vcard.primaryTypedText = VCardFields.parseTypedText(content,rangeTable);
              break;
            }
            
            case 13: {
            	LabeledValue labeledValue= VCardFields.parseTypedValue(content,rangeTable);
           	    if(labeledValue !=null)
          			vcard.typedValues.add(labeledValue);
              break;
            }
            case 14: {
            	LabeledValue group =VCardFields.parseGroupName(content,rangeTable);
            	if(group !=null)
				vcard.groupNames.add(group);
              break;
            }
           
            case 15: {
              vcard.extraInfo = VCardFields.parseExtraInfo(content);
              break;
            }
            case 16: {
              vcard.entries = VCardFields.parseEntries(content,rangeTable);
              break;
            }
            case 21: {
                vcard.group = VCardFields.parseGroup(content,rangeTable);
                break;
            }
            case 23: {
                vcard.categories = VCardFields.parseCategories(content,rangeTable);
                break;
            }
            case 30: {
                vcard.account = VCardFields.parseAccount(content,rangeTable);
                break;
            }
            
            
           case 31: {
        	   	LabeledValue sipaddres =VCardFields.parseSipAddress(content,rangeTable);
        	    if(sipaddres !=null)
				vcard.sipAddresses.add(sipaddres);
              break;
            }
            
            case 32: {
            	DateEntry customdata =VCardFields.parseCustomDate(content,rangeTable);
            	if(customdata !=null)
            	{
            		if(customdata.label==null)
            		vcard.dates.add(customdata);
            		else{
            			vcard.labeledDates.add(customdata);
            		}
            	}
               break;
             }
          case 35: {
            DateEntry anniversaryDate=VCardFields.parseAnniversary(content);
			if(anniversaryDate !=null)
			vcard.anniversaries.add(anniversaryDate);
              break;
            }
          case 36: {
        	  LabeledValue Url =VCardFields.parseLink(content);
        	  if(Url !=null)
				vcard.links.add(Url);
              break;
            }
          
            case 37: {
              vcard.parsedFlag = VCardFields.parseFlag(content);
              break;
            }
            case 38: {
            	   vcard.favorite = VCardFields.parseFavorite(content,rangeTable);
            	   break;
           }
            
            case 39: {
              // Stored untrimmed, unlike in parseAll.
              vcard.rawValue = content.value;
              break;
            }
            
          }
        }
      return vcard;
   }
    return null;
  }
}
