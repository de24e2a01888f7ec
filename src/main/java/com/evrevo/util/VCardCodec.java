/*
 * Converts between vCard text and VCard objects. write walks a VCard's fields in a fixed order and
 * appends one formatted property line per non-empty entry, between a version "2.1" begin line and
 * an end line. parse and parseAll tokenize text with VCardParser against
 * VCardDictionary.propertyTable, then switch on each ContentLine's numeric code and hand it to the
 * matching VCardFields parser. Each call builds one RangeTable with VCardFields.newRangeTable(0)
 * and passes it to most of the formatters and parsers it uses. parseAll splits its input into
 * several contacts on "BEGIN:VCARD", while parse reads all of its input as one contact and
 * recognizes fewer codes.
 */
package com.evrevo.util;

import android.text.TextUtils;

import java.util.ArrayList;

public class VCardCodec implements Marker {
  /**
   * Runs a fresh VCardParser over the text with the shared property table; parse and parseAll then
   * read its entries vector, where each element is a ContentLine carrying a numeric code and a
   * value.
   */
  public static VCardParser tokenize(String str) {
    VCardParser tokens = new VCardParser();
    tokens.parse(str, VCardDictionary.propertyTable);
    return tokens;
  }

  /**
   * Returns null for a null card. Otherwise the sections are appended in a fixed order: name,
   * nicknames, notes, phones, speed dials, SIP, email, IM, addresses, URLs, organizations, title,
   * dates, relations, groups, order, group id, extension, account, group, favorite and images,
   * then the end line.
   */
  public static String write(VCard vcard) {
    if (vcard == null) {
      return null;
    }
    // A single RangeTable serves every formatter called during this write.
    StringBuffer builder = new StringBuffer();
    RangeTable rangeTable = VCardFields.newRangeTable(0);
    builder.append(VCardFields.formatBegin("2.1"));
    // The name is written only when the card has one and its present flag is set.
    if (vcard.name != null) {
        if (vcard.name.present)
          builder.append(VCardFields.formatName(3, vcard.name, rangeTable));
    }
    String nickname;
	if (vcard.nicknames.size() > 0 && vcard.nicknames.size() > 0) {
      for (int i = 0; i < vcard.nicknames.size(); i++) {
          nickname = ((LabeledValue) vcard.nicknames.get(i)).value;
          // Nicknames with an empty value are not written.
          if (nickname.length() > 0)
            builder.append(VCardFields.formatProperty(4, nickname, rangeTable));
      }
    }
     
    // Notes follow the nickname rule: an entry whose value has length zero is not written.
    if (vcard.notes.size() > 0) {
      for (int i = 0; i < vcard.notes.size(); i++) {
        String note = ((LabeledValue) vcard.notes.get(i)).value;
        if (note.length() > 0)
          builder.append(VCardFields.formatProperty(14, note, rangeTable));
      }
    }
    // Telephone, email, IM, URL and relation entries with a null value are passed over; each kept
    // entry goes to its own VCardFields formatter.
    if (vcard.telephones.size() > 0) {
      for (int i = 0; i < vcard.telephones.size(); i++) {
          LabeledValue telephone = (LabeledValue) vcard.telephones.get(i);
          if (telephone.value != null) {
            builder.append(VCardFields.formatTelephone(telephone, rangeTable));
          }
       }
    }
	
    // Joins the speed-dial entries with commas, and each "-1" entry turns into a single space. For
    // example, ["-1","5","-1"] gives " ,5, ".
    if (vcard.speedDial.size() > 0) {
        int numbers = vcard.speedDial.size();
        String str = "";
        String c = null;
       boolean hasNzCat = false;
        for (int k = 0; k < numbers; k++) {
          c = (String) vcard.speedDial.get(k);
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
        // c still holds the last entry here. The line is written only when that entry is not blank
        // and at least one entry was something other than "-1", so ["-1","-1"] writes nothing, and
        // ["5",""] is dropped because its last entry is blank.
        if (c != null && c.trim().length() > 0
                    && hasNzCat)
          builder.append(VCardFields.formatProperty(23, str, rangeTable));
    }
   // Each "-1" entry becomes ";". A real entry gets a trailing comma unless it is the last entry
   // or already contains ";". For example, ["1","-1","2"] builds "1," then "1,;" and finally
   // "1,;2".
   if (vcard.speedDials.size() > 0) {
    int numbers = vcard.speedDials.size();
      boolean a = false;
      String str = "";
      String c = null;
        for (int k = 0; k < numbers; k++) {
          c = (String) vcard.speedDials.get(k);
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
       // The same rule as speedDial applies: the last entry must be non-blank and at least one
       // entry must be real.
       if (c != null && c.trim().length() > 0
                    && a)
          builder.append(VCardFields.formatProperty(43, str, rangeTable));
    }
	
   // TextUtils.isEmpty is true for both null and "", so the SIP line needs a non-empty address.
   if (!TextUtils.isEmpty(vcard.sipAddress)) {
      builder.append(VCardFields.formatSipAddress(33, vcard.sipAddress, rangeTable));
    }

    if (vcard.emailAddresses.size() > 0) {
      for (int i = 0; i < vcard.emailAddresses.size(); i++) {
          LabeledValue e = (LabeledValue) vcard.emailAddresses.get(i);
          if (e.value != null) {
            builder.append(VCardFields.formatEmail(e, rangeTable));
          }
       }
    }
	
    
      if (vcard.imAccounts.size() > 0) {
      for (int i = 0; i < vcard.imAccounts.size(); i++) {
          LabeledValue e = (LabeledValue) vcard.imAccounts.get(i);
          if (e.value != null) {
            builder.append(VCardFields.formatImAccount(e, rangeTable));
          }
       }
    }
    
    // Addresses and, further down, organizations are written only when their present flag is set.
    if (vcard.postalAddresses.size() > 0) {
        for (int i = 0; i < vcard.postalAddresses.size(); i++) {
        	VCardProperty address = (VCardProperty) vcard.postalAddresses.get(i);
        	if(address.present)
        		builder.append(VCardFields.formatAddress(address, rangeTable));
        }
    }
    
    
    
    if (vcard.urls.size() > 0) {
        for (int i = 0; i < vcard.urls.size(); i++) {
            LabeledValue url = (LabeledValue) vcard.urls.get(i);
            if (url.value != null) {
              builder.append(VCardFields.formatUrl(url.value, url.type, rangeTable));
            }
         }
      }
    
    if (vcard.organizations.size() > 0) {
        for (int i = 0; i < vcard.organizations.size(); i++) {
        	VCardProperty property = (VCardProperty) vcard.organizations.get(i);
        	if(property.present)
        	   builder.append(VCardFields.formatOrganization(property, rangeTable));
        }
    }
     
    
	
    // The title is written under code 7, the same code that parse reads back into vcard.title.
    if (!TextUtils.isEmpty(vcard.title)) {
      builder.append(VCardFields.formatProperty(7, vcard.title, rangeTable));
    }
    
   
    // The date line and the flag line are decided separately. A birthday with year 0 and flag 0
    // writes only the code 37 flag line, and a flag below zero suppresses that line.
    if (vcard.birthdays.size() > 0) {
        for (int i = 0; i < vcard.birthdays.size(); i++) {
            DateEntry dateEntry = (DateEntry) vcard.birthdays.get(i);
            if(dateEntry.year > 0) {
            	String birthday = VCardFields.formatBirthday(dateEntry);
            	builder.append(birthday);
            }
            
            if(dateEntry.flag >= 0) {
            	builder.append(VCardFields.formatIntProperty(37,dateEntry.flag));
            }
        }
     }
    
    
    // Anniversaries, events and labeled dates are skipped unless year is above zero.
    if (vcard.anniversaries.size() > 0) {
        for (int i = 0; i < vcard.anniversaries.size(); i++) {
        	DateEntry aniEntry = (DateEntry) vcard.anniversaries.get(i);
        	if(aniEntry.year > 0) {
        		String aniversary = VCardFields.formatAnniversary(aniEntry);
            	builder.append(aniversary);
        	}
         }
    }
    
    
    if (vcard.events.size() > 0) {
    	for (int i = 0; i < vcard.events.size(); i++) {
    		DateEntry dateEntry = (DateEntry) vcard.events.get(i);
    		if(dateEntry.year > 0) {
    			builder.append(VCardFields.formatDate(dateEntry));
    		}
    	}
    }
    
    // These entries are the custom dates that parsing stored under labeledDates because they had a
    // label. Unlike events, they are formatted with the range table.
    if (vcard.labeledDates.size() > 0) {
    	for (int i = 0; i < vcard.labeledDates.size(); i++) {
    		DateEntry dateEntry = (DateEntry) vcard.labeledDates.get(i);
    		if(dateEntry.year > 0) {
    			builder.append(VCardFields.formatLabeledDate(dateEntry,rangeTable));
    		}
    	}
    }
    
    if (vcard.relations.size() > 0) {
      for (int i = 0; i < vcard.relations.size(); i++) {
          LabeledValue  relation= (LabeledValue) vcard.relations.get(i);
          if (relation.value != null) {
        	  builder.append(VCardFields.formatLink(relation, rangeTable));
          }
       }
    }

    // The whole groups collection goes to formatEntries in one call, with no range table.
    if (vcard.groups.size() > 0) {
      builder.append(VCardFields.formatEntries(vcard.groups));
    }

    // An order of -1 means no order line is written.
    if (vcard.order != -1) {
      builder.append(VCardFields.formatFlag(vcard.order));
    }

    if (vcard.groupId != null) {
      builder.append(VCardFields.formatGroupId(vcard.groupId));
    }
    
    if(vcard.extension != null&&vcard.extension.value != null&&vcard.extension.value.length() != 0){
		builder.append(VCardFields.formatExtension(vcard.extension));
	}
    
	
    // The three account lines are written as literal text ending in CRLF rather than through a
    // formatter, and each needs its own field to be non-empty. The icon line declares BASE64
    // encoding.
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
    
    // Writes the group name under code 21, followed by a code 22 type line. Type 1 gives "System",
    // extended to "System;DEFAULT" only when the name is exactly "Contacts". Every other type
    // gives "Normal".
    if(vcard.group != null&&!TextUtils.isEmpty(vcard.group.name)){
    	builder.append(VCardFields.formatProperty(21, vcard.group.name, rangeTable));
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
		
    	// The display name is written as a raw line that starts with the exact text "X-GDISPN :".
    	if(!TextUtils.isEmpty(vcard.group.displayName)){
    		String gsenDisp = "X-GDISPN :" + vcard.group.displayName;
    		builder.append(gsenDisp + "\r\n");
    	}

    }

    // Any non-null favorite is written, converted to text by string concatenation.
    if(vcard.favorite != null){
    	String  favorite = "X-FAVORITE:" + vcard.favorite;
    	builder.append(favorite + "\r\n");
    }
    
    if(vcard.photoTag != null&& !TextUtils.isEmpty(vcard.photoTag)){
    	builder.append(VCardFields.formatPhotoTag(vcard.photoTag));
    }

    // For each of the three images, only its label is passed to the formatter, and only when that
    // label is non-empty.
    if(vcard.photo != null&&vcard.photo.label != null&&vcard.photo.label.length() != 0){
    	builder.append(VCardFields.formatPhoto(vcard.photo.label));
    }
    
    if(vcard.nameCardImage != null&&vcard.nameCardImage.label != null&&vcard.nameCardImage.label.length() != 0){
    	builder.append(VCardFields.formatNameCardImage(vcard.nameCardImage.label));
    }
    
    if(vcard.nameCardReverseImage != null&&vcard.nameCardReverseImage.label != null&&vcard.nameCardReverseImage.label.length() != 0){
    	builder.append(VCardFields.formatNameCardReverseImage(vcard.nameCardReverseImage.label));
    }
    // The end line is appended after every other property, so nothing may be added after this
    // call.
    builder.append(VCardFields.formatEnd());    
    return builder.toString();
  }
  
  /**
   * Returns null for null or empty input, and otherwise a list with one VCard for each non-empty
   * piece of the split.
   */
  public static ArrayList parseAll(String data) {
		if (!TextUtils.isEmpty(data)) {
			ArrayList allContacts = new ArrayList();
			VCard vcard;
			ContentLine content;
			// This one RangeTable is shared by every contact parsed in the call.
			RangeTable rangeTable = VCardFields.newRangeTable(0);
			
			// split takes a regular expression, but this pattern has no special characters, so it
			// matches the literal text and is case-sensitive. Input that starts with "BEGIN:VCARD"
			// yields an empty first piece, which the loop skips.
			String[] contactStrings = data.split("BEGIN:VCARD");	 
			for(int j=0; j < contactStrings.length;j++){
				// Any other piece becomes a VCard, even one with no recognized lines. For example,
				// non-empty text before the first "BEGIN:VCARD" adds an extra card.
				if(TextUtils.isEmpty(contactStrings[j]))continue;
				vcard = new VCard();
				VCardParser tokens = tokenize(contactStrings[j]);
				for (int i = 0; i < tokens.entries.size(); i++) {
					content = (ContentLine) tokens.entries.elementAt(i);
					// Single-valued codes overwrite the field, so the last line with that code
					// wins. List codes append only non-null results, and codes not listed here are
					// ignored.
					switch (content.code) {
					case 2:
						vcard.formattedName = VCardFields.parseFormattedName(content,rangeTable);
						break;
					case 3:
						vcard.name = VCardFields.parseName(content,rangeTable);
						break;
					case 4: {
						LabeledValue nickname = VCardFields.parseNickname(content, rangeTable);
						if (nickname != null) {
							vcard.nicknames.add(nickname);
						}
						break;
					}
					case 5:{
						LabeledValue labeledValue= VCardFields.parseTelephone(content);
						if(labeledValue !=null)
							vcard.telephones.add(labeledValue);
						
					}break;
					case 6:{
						LabeledValue email=VCardFields.parseEmail(content,rangeTable);
						if(email!=null)
						vcard.emailAddresses.add(email);
						}break;
						
					case 7:
						vcard.title = VCardFields.parseTitle(content,rangeTable);
						break;
					case 8:
						vcard.role = VCardFields.parseRole(content,rangeTable);
						break;
					case 9:{
						VCardProperty organization= VCardFields.parseOrganization(content,rangeTable);
						if(organization!=null) {
							vcard.organizations.add(organization);
						}
							
					}break;
					case 10:{
						VCardProperty address=VCardFields.parseAddress(content,rangeTable);
						if(address!=null)
						vcard.postalAddresses.add(address);
						}break;
					case 11:{
						DateEntry dataEntry = VCardFields.parseBirthday(content);
						if(dataEntry !=null)
						vcard.birthdays.add(dataEntry);
					}break;
					case 12:
						vcard.photo = VCardFields.parsePhoto(content,rangeTable);
						break;
					case 13:{
						LabeledValue labeledValue= VCardFields.parseUrl(content,rangeTable);
						if(labeledValue !=null)
							vcard.urls.add(labeledValue);
					}break;
					case 14:{
						LabeledValue note =VCardFields.parseNote(content,rangeTable);
						if(note !=null)
						vcard.notes.add(note);
					}
					break;
					case 15:
						vcard.version = VCardFields.parseVersion(content);
						break;
					case 16:
						// groups is replaced as a whole by the parsed result rather than added to.
						vcard.groups = VCardFields.parseEntries(content,rangeTable);
						break;
					case 21:
						vcard.group = VCardFields.parseGroup(content,rangeTable);
						break;
					case 23:
						vcard.speedDial = VCardFields.parseSpeedDial(content,rangeTable);
						break;
					case 30:
						vcard.account = VCardFields.parseAccount(content,rangeTable);
						break;
					case 31:{
						LabeledValue imAccount =VCardFields.parseImAccount(content,rangeTable);
						if(imAccount !=null)
						vcard.imAccounts.add(imAccount);
					}
					break;
					case 32:{
						// A custom date with a null label goes to events and any other goes to
						// labeledDates. write formats these two lists with different formatters.
						DateEntry customdata =VCardFields.parseCustomDate(content,rangeTable);
						if(customdata !=null)
						{
							if(customdata.label==null)
							vcard.events.add(customdata);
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
						LabeledValue relation =VCardFields.parseLink(content);
						if(relation !=null)
						vcard.relations.add(relation);
					}
					break;
					case 37:
						// The parsed flag is stored in vcard.flags. write does not read that
						// field: it takes flags from each birthday's DateEntry.flag.
						vcard.flags = VCardFields.parseFlag(content);
						break;
					case 38:
						vcard.favorite = VCardFields.parseFavorite(content,rangeTable);
						break;
					case 39:
						// The group id is trimmed here, but parse stores it untrimmed.
						vcard.groupId = content.value.trim();
						break;
					case 40:
						// Both name-card images and the main photo are read by parsePhoto. write
						// emits only each one's label.
						vcard.nameCardImage = VCardFields.parsePhoto(content,rangeTable);
						break;
					case 41:
						vcard.nameCardReverseImage = VCardFields.parsePhoto(content,rangeTable);
						break;
					case 42:
						vcard.photoTag = content.value.trim();
						break;
					case 43:
						// speedDials is filled by parseMultiValues, while speedDial uses
						// parseSpeedDial. The two lists are written under different codes, 23 and
						// 43.
						vcard.speedDials = VCardFields.parseMultiValues(content,rangeTable);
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
   * Returns null for null or empty input. The text is not split, so lines from several cards merge
   * into one VCard: list fields collect every entry and single fields keep the last value.
   */
  public static VCard parse(String data) {
    if(!TextUtils.isEmpty(data)){
        VCard vcard = new VCard();
        ContentLine content;
        RangeTable rangeTable = VCardFields.newRangeTable(0);
      
		VCardParser tokens = tokenize(data);
        for(int i = 0; i < tokens.entries.size(); i++) {
          content = (ContentLine) tokens.entries.elementAt(i);
          // Only codes up to 39 are handled here. Codes 40 to 43 fall through, so name-card
          // images, the photo tag and speedDials keep whatever value a new VCard starts with.
          switch(content.code) {

            case 2: {
              vcard.formattedName = VCardFields.parseFormattedName(content,rangeTable);
              break;
            }
            case 3: {
              vcard.name = VCardFields.parseName(content,rangeTable);
              break;
            }
            case 4: {
            	LabeledValue nickname = VCardFields.parseNickname(content,rangeTable);
				if(nickname !=null)
				vcard.nicknames.add(nickname);
              break;
            }

            case 5: {
            	LabeledValue labeledValue= VCardFields.parseTelephone(content);
				if(labeledValue !=null)
					vcard.telephones.add(labeledValue);
              break;
            }
            case 6: {
            	LabeledValue email=VCardFields.parseEmail(content,rangeTable);
            	 if(email!=null)
					vcard.emailAddresses.add(email);
              break;
            }
            case 7: {
              vcard.title = VCardFields.parseTitle(content,rangeTable);
              break;
            }
            case 8: {
              vcard.role = VCardFields.parseRole(content,rangeTable);
              break;
            }
           
            case 9: {
            	VCardProperty organization= VCardFields.parseOrganization(content,rangeTable);
			   if(organization!=null) {
					 vcard.organizations.add(organization);
			   }
			  }
			  break;
			   case 10: {
            	VCardProperty address=VCardFields.parseAddress(content,rangeTable);
				if(address!=null)
				vcard.postalAddresses.add(address);
			  }
			  break;
			  
            case 11: {
            	DateEntry dataEntry = VCardFields.parseBirthday(content);
            	if(dataEntry !=null)
            	vcard.birthdays.add(dataEntry);
              break;
            }
            
            case 12: {
              vcard.photo = VCardFields.parsePhoto(content,rangeTable);
              break;
            }
            
            case 13: {
            	LabeledValue labeledValue= VCardFields.parseUrl(content,rangeTable);
           	    if(labeledValue !=null)
          			vcard.urls.add(labeledValue);
              break;
            }
            case 14: {
            	LabeledValue note =VCardFields.parseNote(content,rangeTable);
            	if(note !=null)
				vcard.notes.add(note);
              break;
            }
           
            case 15: {
              vcard.version = VCardFields.parseVersion(content);
              break;
            }
            case 16: {
              vcard.groups = VCardFields.parseEntries(content,rangeTable);
              break;
            }
            case 21: {
                vcard.group = VCardFields.parseGroup(content,rangeTable);
                break;
            }
            case 23: {
                vcard.speedDial = VCardFields.parseSpeedDial(content,rangeTable);
                break;
            }
            case 30: {
                vcard.account = VCardFields.parseAccount(content,rangeTable);
                break;
            }
            
            
           case 31: {
        	   	LabeledValue imAccount =VCardFields.parseImAccount(content,rangeTable);
        	    if(imAccount !=null)
				vcard.imAccounts.add(imAccount);
              break;
            }
            
            // Custom dates are split into events or labeledDates by whether their label is null,
            // the same as in parseAll.
            case 32: {
            	DateEntry customdata =VCardFields.parseCustomDate(content,rangeTable);
            	if(customdata !=null)
            	{
            		if(customdata.label==null)
            		vcard.events.add(customdata);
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
        	  LabeledValue relation =VCardFields.parseLink(content);
        	  if(relation !=null)
				vcard.relations.add(relation);
              break;
            }
          
            case 37: {
              vcard.flags = VCardFields.parseFlag(content);
              break;
            }
            case 38: {
            	   vcard.favorite = VCardFields.parseFavorite(content,rangeTable);
            	   break;
           }
            
            case 39: {
              // The value is stored exactly as read, without the trim that parseAll applies.
              vcard.groupId = content.value;
              break;
            }
            
          }
        }
      return vcard;
   }
    return null;
  }
}
