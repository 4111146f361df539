/*
 * Holds one contact and carries it between components as a Parcelable. Name, notes, photo and
 * groups are set directly; each add call parses the stored JSON text for its kind, appends one
 * entry and keeps the new text. getCompleteName builds its JSON from the name on every call and
 * stores nothing. writeToParcel and the private Parcel constructor handle the same nine fields in
 * the same order.
 */
package obneren.util;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * One phone contact. Phones, emails and addresses are kept as the JSON text ContactCardView reads,
 * for example {"complete_phone":[{"phone":"555","type":"Mobile"}]}, and stay null until the first
 * one is added.
 */
public class Contact implements Parcelable
{
    /**
     * id and lastUpdated go into and come out of a parcel, but no getter returns them.
     */
    private String id, lastUpdated, name, notes;
    private String completePhone, completeEmail, completeAddress;
    private byte[] photo;
    private ArrayList<String> groups;

    /**
     * The meaning of the int (the service passes 999) is unknown, and nothing reads it back.
     */
    public Contact(String id, int unknown, String lastUpdated)
    {
        this.id = id;
        this.lastUpdated = lastUpdated;
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them; adding or moving a field
     * means changing both methods, or every later field shifts.
     */
    private Contact(Parcel in)
    {
        id = in.readString();
        lastUpdated = in.readString();
        name = in.readString();
        notes = in.readString();
        completePhone = in.readString();
        completeEmail = in.readString();
        completeAddress = in.readString();
        // createByteArray and createStringArrayList return null for a photo or group list that was
        // null when written, so null survives the round trip.
        photo = in.createByteArray();
        groups = in.createStringArrayList();
    }

    public void setDisplayName(String name) { this.name = name; }

    /**
     * The display name; the contact list sorts on it.
     */
    public String getName() { return name; }

    /**
     * The display name as {"full_name":"[{\"first\":..,\"last\":..}]"}, split at its last space:
     * "Ann Lee" gives first "Ann" and last "Lee", "Ann" gives first "Ann" and last "".
     */
    public String getCompleteName()
    {
        if (name == null) return null;
        // lastIndexOf makes only the last word the last name: "Mary Ann Lee" gives first "Mary
        // Ann" and last "Lee", and "Ann " gives first "Ann" and last "".
        int space = name.lastIndexOf(' ');
        try {
            JSONObject parts = new JSONObject()
                    .put("first", space < 0 ? name : name.substring(0, space))
                    .put("last", space < 0 ? "" : name.substring(space + 1));
            // full_name holds the array as a string of JSON text, not as a nested array, which is
            // why its quotes come out escaped.
            return new JSONObject().put("full_name", new JSONArray().put(parts).toString()).toString();
        } catch (JSONException e) {
            return null;
        }
    }

    public byte[] getPhoto() { return photo; }

    public void setPhoto(byte[] photo) { this.photo = photo; }

    public String getNotes() { return notes; }

    public void setNotes(String notes) { this.notes = notes; }

    public ArrayList<String> getGroups() { return groups; }

    public void setGroups(ArrayList<String> groups) { this.groups = groups; }

    /**
     * The int (the service passes 0) is unknown and not kept.
     */
    public void addPhone(String phone, String type, int unknown)
    {
        // Two calls addPhone("555", "Mobile", 0) and addPhone("777", "Work", 0) leave
        // complete_phone holding both entries, in call order.
        completePhone = addEntry(completePhone, "complete_phone", "phone", phone, type);
    }

    public void addEmail(String email, String type, int unknown)
    {
        completeEmail = addEntry(completeEmail, "complete_email", "email", email, type);
    }

    /**
     * The two doubles and the int (the service passes 0.0, 0.0 and 0) are unknown and not kept.
     */
    public void addAddress(String address, String type, double unknown1, double unknown2, int unknown3)
    {
        completeAddress = addEntry(completeAddress, "complete_address", "address", address, type);
    }

    public String getCompletePhone() { return completePhone; }

    public String getCompleteEmail() { return completeEmail; }

    public String getCompleteAddress() { return completeAddress; }

    /**
     * Appends {field: value, "type": type} to the array under key of the given JSON text, which
     * may be null. The JSON text is returned unchanged if it cannot be parsed.
     */
    private static String addEntry(String json, String key, String field, String value, String type)
    {
        try {
            // Stored text that lacks key makes getJSONArray throw, so that text is kept as it was
            // and the new entry is dropped.
            JSONObject all = json == null ? new JSONObject().put(key, new JSONArray()) : new JSONObject(json);
            all.getJSONArray(key).put(new JSONObject().put(field, value).put("type", type));
            return all.toString();
        } catch (JSONException e) {
            Logger.error("Contact", "addEntry JSON exception: " + e);
            return json;
        }
    }

    @Override
    public int describeContents() { return 0; }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(id);
        dest.writeString(lastUpdated);
        dest.writeString(name);
        dest.writeString(notes);
        dest.writeString(completePhone);
        dest.writeString(completeEmail);
        dest.writeString(completeAddress);
        dest.writeByteArray(photo);
        dest.writeStringList(groups);
    }

    public static final Parcelable.Creator<Contact> CREATOR = new Parcelable.Creator<Contact>() {
        @Override
        public Contact createFromParcel(Parcel in) { return new Contact(in); }

        @Override
        public Contact[] newArray(int size) { return new Contact[size]; }
    };
}
