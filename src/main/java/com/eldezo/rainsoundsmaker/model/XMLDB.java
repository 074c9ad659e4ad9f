/*
 * Parses the raw database resource on each loadDatabase call into two in-memory tables kept by one
 * shared instance: a map from effect_id to that effect's attributes, and an ordered list of play
 * lists whose rows are attribute maps. Callers get the instance, call loadDatabase with a context,
 * then read through getItemList and getElement.
 */
package com.eldezo.rainsoundsmaker.model;

import android.content.Context;
import android.util.Log;
import android.util.Xml;

import com.eldezo.rainsoundsmaker.R;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * The sound database, read from res/raw/database.xml: effect elements (effect_id, effect_name,
 * effect_rid, effect_raid) and play lists of item elements, each item's attributes in a map.
 */
public class XMLDB {
    private static XMLDB _instance = null;

    /**
     * One inner list per list element, in document order, each holding its items' attribute maps
     * in order.
     */
    private final ArrayList<ArrayList<HashMap<String, String>>> mItemList = new ArrayList<ArrayList<HashMap<String, String>>>();
    /**
     * Keyed by effect_id; a later effect with the same id replaces the earlier one.
     */
    private final HashMap<String, HashMap<String, String>> mElements = new HashMap<String, HashMap<String, String>>();

    public static XMLDB getInstance() {
        if (_instance == null) {
            _instance = new XMLDB();
        }
        return _instance;
    }

    /**
     * Replaces what an earlier call loaded.
     */
    public void loadDatabase(Context context) {
        mItemList.clear();
        mElements.clear();
        try {
            InputStream in = context.getResources().openRawResource(R.raw.database);
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, "UTF-8");
            ArrayList<HashMap<String, String>> list = null;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                // Only start tags matter; end tags and the text between tags are passed over.
                if (event != XmlPullParser.START_TAG) continue;
                HashMap<String, String> attributes = new HashMap<String, String>();
                for (int i = 0; i < parser.getAttributeCount(); i++) {
                    attributes.put(parser.getAttributeName(i), parser.getAttributeValue(i));
                }
                if (parser.getName().equals("effect")) {
                    mElements.put(attributes.get("effect_id"), attributes);
                } else if (parser.getName().equals("list")) {
                    list = new ArrayList<HashMap<String, String>>();
                    mItemList.add(list);
                } else if (parser.getName().equals("item")) {
                    // An item joins the list opened most recently, so it belongs to the nearest
                    // list element above it.
                    list.add(attributes);
                }
            }
            in.close();
        } catch (Exception e) {
            // A parse error stops the load but keeps whatever was read before it.
            Log.e("XMLDB", "Load database " + e);
        }
    }

    public ArrayList<ArrayList<HashMap<String, String>>> getItemList() {
        // Returns the live list, so the next loadDatabase also clears what a caller holds.
        return mItemList;
    }

    public HashMap<String, String> getElement(String effectId) {
        return mElements.get(effectId);
    }

    /**
     * The name of the list resource with this id.
     */
    public String getItemResourceListName(Context context, int rListId) {
        return context.getResources().getResourceEntryName(rListId);
    }
}
