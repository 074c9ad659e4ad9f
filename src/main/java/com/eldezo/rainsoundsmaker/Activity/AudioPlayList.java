/*
 * Holds an ordered collection of sound entries keyed by an integer id, plus at most one selected
 * key. The LinkedHashMap keeps insertion order, so getItemByIndex walks entries in the order they
 * were added. A selection of -1 means none; removing the selected entry also clears the selection.
 */
package com.eldezo.rainsoundsmaker.Activity;

import android.annotation.SuppressLint;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

@SuppressLint("UseSparseArrays")
public class AudioPlayList implements Serializable
{
    /**
     * The settings for one sound. addItem fills only rId, keyId and enabled, and callers set the
     * rest.
     */
    public class PlayItem implements Serializable
    {
        private static final long serialVersionUID = 9078071118587276933L;
        public boolean doRandomFq=false;
        public int doRandomFqBase=0;
        public boolean doRandomPlay=false;
        public boolean dynamicVolumeRate=false;
        public boolean enabled = false;
        public int fq = 0;
        public int keyId = -1;
        public String name = "";
        public int rId=-1;
        public int rListId=-1;
        public String rListName="";
        public int []raId=null;
        public float rate=0F;
        public int startDelay = 0;
        public Object tag = null;
    };

    private static final long serialVersionUID = -8165477928027840945L;

    private LinkedHashMap<Integer, PlayItem> items = new LinkedHashMap<Integer, PlayItem>();

    /**
     * This is -1 when nothing is selected. Otherwise it holds a key that selectItem found in
     * items.
     */
    private int selectedId = -1;

    /**
     * Only the entries are cleared. selectedId keeps its value.
     */
    public void release()
    {
        items.clear();
    }

    public boolean selectItem(int aKeyId)
    {
        if (!items.containsKey(aKeyId))
        {
            return false;
        }

        selectedId = aKeyId;

        return true;
    }

    public void removeSelectedion()
    {
        selectedId = -1;
    }

    public boolean hasSelection()
    {
        return (selectedId != -1) ? true : false;
    }

    /**
     * If the key already exists, this returns null and leaves the existing entry unchanged.
     */
    public PlayItem addItem(int aKeyId, int aRId,boolean aEnabled)
    {
        if (items.containsKey(aKeyId))
        {
            return null;
        }

        PlayItem ic = new PlayItem();

        ic.rId = aRId;
        ic.keyId = aKeyId;
        ic.enabled = aEnabled;

        items.put(aKeyId, ic);

        return ic;
    }

    public void removeItem(int aKeyId)
    {
        if (items.containsKey(aKeyId))
        {
            // The selection is cleared so that getSelectedItem cannot return the entry being
            // removed.
            if (selectedId == aKeyId)
            {
                selectedId = -1;
            }

            items.remove(aKeyId);
        }
    }

    public PlayItem getSelectedItem()
    {
        if (!hasSelection()) { return null; }

        return items.get(selectedId);
    }

    public PlayItem getItemByKey(int aKeyId)
    {
        return items.get(aKeyId);
    }

    /**
     * Walks the entries in insertion order. For index 2, the counter goes 2, 1, 0 and the third
     * entry added is returned. A negative or too large index returns null.
     */
    public PlayItem getItemByIndex(int aIndex)
    {
        for (Map.Entry<Integer, PlayItem> entry : items.entrySet())
        {
            if (aIndex-- == 0) { return entry.getValue(); }
        }

        return null;
    }

    public int getCount()
    {
        return items.size();
    }
}
