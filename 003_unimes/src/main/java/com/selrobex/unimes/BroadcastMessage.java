/*
 * Bridges Android broadcasts to native code. A receiver is registered for one action name and
 * optional categories, and it turns each matching intent into an XML or JSON string. That string
 * goes to the native OnSignalEvent together with three opaque handles given at construction. The
 * caller sets the action name, categories, output format and per-extra filters, then calls start.
 * stop unregisters the receiver, and setFilter calls stop too, so start must be called again after
 * adding a filter. With no filters the output lists every extra's name and type code; with filters
 * it carries the values of the named extras only. Failures are not thrown but stored and read
 * through getLastError and getLastErrorDesc.
 */
package com.selrobex.unimes;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Set;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Implements Runnable so that show can post run to the UI thread. The anonymous receiver reads its
 * state from this object on every broadcast.
 */
public class BroadcastMessage implements Runnable
{
    /**
     * Used to post run to the UI thread and as the Context that registers and unregisters the
     * receiver, so start and stop always work through this same activity.
     */
    private Activity        m_Activity;
    private String          m_FilterName;
    private BroadcastReceiver m_Receiver;
    /**
     * These three values come from native code and are never read or changed here. They are passed
     * back unchanged as the first arguments of every OnSignalEvent call.
     */
    private long            m_CallObject;
    private long            m_MemoryObject;
    private long            m_devID;
    /**
     * 0 selects XML and 1 selects JSON. The Java field default makes it 0, so XML is produced
     * unless setOutputFormat(1) is called. The receiver reads it on each broadcast, so a change
     * applies without restarting.
     */
    private int             m_OutputFormat;
    /**
     * Zero means no error and -1 marks the messages set in this class. Any other value is the
     * hashCode of a caught exception, which differs between exception instances and only shows
     * that one occurred.
     */
    private int             lastError;
    private String          lastErrorDesc;

    /**
     * The same names serve both formats: FilterName, FilterData, name and datatype are JSON keys
     * as well as XML element and attribute names, while ArrayValue appears only in XML.
     */
    private final String    nodeRoot = "MessageData";
    private final String    nodeFilterName = "FilterName";
    private final String    nodeFilterData = "FilterData";
    private final String    nodeArrayValue = "ArrayValue";
    private final String    attrName = "name";
    private final String    attrDataType = "datatype";

    /**
     * setFilter replaces any entry with the same Name, so at most one filter per name is kept. An
     * empty list switches both converters to listing every extra instead of reporting selected
     * values.
     */
    private ArrayList<FilterElem> m_FilterData;
    /**
     * These categories are added to the IntentFilter at the next start. Duplicates are kept and
     * none can be removed.
     */
    private ArrayList<String> m_Categories;

    /**
     * Loads the native library whose code provides OnSignalEvent. show runs this on the UI thread.
     */
    public void run()
    {
        System.loadLibrary("com_selrobex_unimes");
    }

    /**
     * Starts with no filters, no categories, no receiver and a cleared error. No action name is
     * set yet, so start fails with -1 until setFilterName supplies one.
     */
    public BroadcastMessage(Activity _a, long pObject, long pMemory, long pID)
    {
        m_Activity = _a;
        m_FilterData = new ArrayList<>();
        m_CallObject = pObject;
        m_MemoryObject = pMemory;
        m_devID = pID;
        m_Categories = new ArrayList<>();
        clearError();
    }

    /**
     * runOnUiThread runs the task at once when called on the UI thread and otherwise queues it.
     * From any other thread the library may therefore not be loaded yet when show returns.
     */
    public void show()
    {
        m_Activity.runOnUiThread(this);
    }

    //--------------------------------------------------------------------------
    //  Add/replace filter item
    //--------------------------------------------------------------------------
    public boolean setFilter(final String xmlFilter)
    {
        // Clearing first means a successful call leaves no stale error. On a parse failure only
        // the error is recorded, and the filter list and the receiver stay as they were.
        clearError();
        FilterElem fElem;
        try
        {
            // FilterElem parses the XML text. Any exception it throws, whatever its type, is
            // caught below and becomes a false return.
            fElem=new FilterElem(xmlFilter);
        }
        catch (Exception ex)
        {
            lastError = ex.hashCode();
            lastErrorDesc = ex.getLocalizedMessage();
            return false;
        }
        // Stopping unregisters a running receiver, so after a successful setFilter no broadcasts
        // are delivered until start is called again.
        stop();
        FilterElem eDel=null;
        for(FilterElem el : m_FilterData)
        {
            // The == test lets two null names match, and equals matches equal strings held in
            // different objects. For example, a stored filter named count is replaced by a new one
            // named count, while a filter named Count stays separate.
            if (el.Name == fElem.Name || (el.Name != null && el.Name.equals(fElem.Name)))
            {
                eDel = el;
                break;
            }
        }
        // Removing only the first match is enough because every add goes through this replacement,
        // which keeps names unique.
        if (eDel != null)
            m_FilterData.remove(eDel);

        // The new filter is appended, so a replaced filter moves to the last position. Output
        // entries follow this list order.
        m_FilterData.add(fElem);
        return true;
    }

    public void setFilterName(final String name)
    {
        // The new name takes effect only at the next start. While a receiver is registered, start
        // does nothing, and the old action stays registered until stop.
        m_FilterName = name;
    }

    public void addCategory(final String cat)
    {
        // Null and empty categories are ignored without an error. Android accepts an intent only
        // if each of the intent's categories is in the filter, so adding categories here widens
        // rather than narrows what is accepted.
        if (cat != null && cat.length() > 0)
            m_Categories.add(cat);
    }

    public void setOutputFormat(int format)
    {
        // Other values are ignored and the previous format is kept; for example,
        // setOutputFormat(2) after setOutputFormat(1) leaves JSON selected.
        if (format == 0 || format == 1)
            m_OutputFormat = format;
    }

    //--------------------------------------------------------------------------
    //  Start signal receiver
    //--------------------------------------------------------------------------
    public boolean start()
    {
        // Cleared so that the check further down can tell a registration exception (non-zero) from
        // the missing-name case.
        clearError();

        // Registers only when no receiver exists and the action name is non-empty. Calling start
        // while running returns true but does not re-register, so new categories or a new name are
        // not applied.
        if (m_Receiver == null &&
                m_FilterName != null && !m_FilterName.isEmpty())
        {
            // The receiver reads m_OutputFormat, m_FilterData and m_FilterName from this object
            // each time a broadcast arrives, not when it is created.
            m_Receiver = new BroadcastReceiver()
            {
                @Override
                public void onReceive(Context cont, Intent intent)
                {
                    if (intent == null)
                        return;

                    String outData=null;
                    // Format 0 runs the XML converter and format 1 the JSON one. setOutputFormat
                    // admits only these two, so outData is null only when the converter failed. In
                    // that case the native side is not called and the cause is left in lastError.
                    switch (m_OutputFormat)
                    {
                        case 0:
                            outData = IntentToXML(intent);
                            break;
                        case 1:
                            outData =IntentToJSON(intent);
                            break;
                    }
                    if (outData != null)
                        OnSignalEvent(m_CallObject, m_MemoryObject, m_devID, outData);
                }
            };
            try
            {
                // The intent's action must equal this name. Both the IntentFilter construction and
                // addCategory are inside the try, so a failure in either leaves no receiver
                // registered.
                IntentFilter filter = new IntentFilter(m_FilterName);
                for(String sc : m_Categories)
                {
                    filter.addCategory(sc);
                }

                // The receiver is registered on the activity, so only stop, using the same
                // activity, removes it.
                m_Activity.registerReceiver(m_Receiver, filter);
            }
            catch (Exception e)
            {
                // Resetting the field lets the next start retry and gives stop nothing to
                // unregister.
                lastError = e.hashCode();
                lastErrorDesc = e.getLocalizedMessage();
                m_Receiver = null;
            }
        }

        // The lastError test keeps an exception's details from being overwritten. -1 therefore
        // reports only the case where the name was null or empty.
        if (m_Receiver == null && lastError == 0)
        {
            lastError = -1;
            lastErrorDesc = "Filter name is void or empty";
        }
        // True exactly when a receiver is registered after this call, including when one was
        // already running.
        return !(m_Receiver == null);
    }

    //--------------------------------------------------------------------------
    //  Stop signals receiver
    //--------------------------------------------------------------------------
    public void stop()
    {
        // With nothing registered, stop only clears the error, so it may be called repeatedly.
        clearError();
        if (m_Receiver != null)
        {
            m_Activity.unregisterReceiver(m_Receiver);
            // Dropping the reference lets start register a fresh receiver with the current name
            // and categories.
            m_Receiver = null;
        }
    }

    //--------------------------------------------------------------------------
    //  Place data from signal bundle into json
    //--------------------------------------------------------------------------
    private String IntentToJSON(Intent intent)
    {
        // The result has the shape {FilterName: name, FilterData: [...]}. It stays null if any
        // step below throws.
        JSONObject jObj = new JSONObject();
        String m_Data=null;
        try
        {
            jObj.put(nodeFilterName, m_FilterName);
            JSONArray jArrData = new JSONArray();
            JSONObject jFilterData;

            // Listing mode sends no values. Each extra becomes {name: key, datatype: n}, where n
            // is the ordinal of a FilterElem.mesDataType constant, so reordering that enum changes
            // the numbers the native side receives. For example, the extras count=3 (int) and
            // tag="a" give two entries carrying the ordinals of intExtra and stringExtra.
            if (m_FilterData.isEmpty())
            {
                Bundle bExtras = intent.getExtras();
                // An intent without extras yields an empty key set, so the result is an empty
                // FilterData array rather than an error.
                if (bExtras == null)
                    bExtras = Bundle.EMPTY;
                Set<String> sKeys = bExtras.keySet();
                for (final String sKey : sKeys)
                {
                    // Bundle.get returns the stored object untyped, so the instanceof chain below
                    // decides the code. A key mapped to null gets nullExtra, and any type not
                    // listed, such as a Parcelable, gets unknownExtra.
                    Object oKey = bExtras.get(sKey);

                    jFilterData=new JSONObject();
                    jFilterData.put(attrName, sKey);
                    if (oKey == null)
                        jFilterData.put(attrDataType, FilterElem.mesDataType.nullExtra.ordinal());
                    else if (oKey instanceof String)
                        jFilterData.put(attrDataType, FilterElem.mesDataType.stringExtra.ordinal());
                    else if (oKey instanceof String[])
                        jFilterData.put(attrDataType, FilterElem.mesDataType.stringArrayExtra.ordinal());
                    else if (oKey instanceof Short)
                        jFilterData.put(attrDataType, FilterElem.mesDataType.shortExtra.ordinal());
                    else if (oKey instanceof short[])
                        jFilterData.put(attrDataType, FilterElem.mesDataType.shortArrayExtra.ordinal());
                    else if (oKey instanceof Long)
                        jFilterData.put(attrDataType, FilterElem.mesDataType.longExtra.ordinal());
                    else if (oKey instanceof long[])
                        jFilterData.put(attrDataType, FilterElem.mesDataType.longArrayExtra.ordinal());
                    else if (oKey instanceof Integer)
                        jFilterData.put(attrDataType, FilterElem.mesDataType.intExtra.ordinal());
                    else if (oKey instanceof int[])
                        jFilterData.put(attrDataType, FilterElem.mesDataType.intArrayExtra.ordinal());
                    else if (oKey instanceof Float)
                        jFilterData.put(attrDataType, FilterElem.mesDataType.floatExtra.ordinal());
                    else if (oKey instanceof float[])
                        jFilterData.put(attrDataType, FilterElem.mesDataType.floatArrayExtra.ordinal());
                    else if (oKey instanceof Double)
                        jFilterData.put(attrDataType, FilterElem.mesDataType.doubleExtra.ordinal());
                    else if (oKey instanceof double[])
                        jFilterData.put(attrDataType, FilterElem.mesDataType.doubleArrayExtra.ordinal());
                    else if (oKey instanceof Character)
                        jFilterData.put(attrDataType, FilterElem.mesDataType.charExtra.ordinal());
                    else if (oKey instanceof char[])
                        jFilterData.put(attrDataType, FilterElem.mesDataType.charArrayExtra.ordinal());
                    else if (oKey instanceof Byte)
                        jFilterData.put(attrDataType, FilterElem.mesDataType.byteExtra.ordinal());
                    else if (oKey instanceof byte[])
                        jFilterData.put(attrDataType, FilterElem.mesDataType.byteArrayExtra.ordinal());
                    else if (oKey instanceof Boolean)
                        jFilterData.put(attrDataType, FilterElem.mesDataType.booleanExtra.ordinal());
                    else if (oKey instanceof boolean[])
                        jFilterData.put(attrDataType, FilterElem.mesDataType.booleanArrayExtra.ordinal());
                    else
                        jFilterData.put(attrDataType, FilterElem.mesDataType.unknownExtra.ordinal());

                    jArrData.put(jFilterData);
                }
            }
            else
            {
                // Filter mode reports only the named extras present in the intent, each as a
                // one-key object {Name: value}. A filter's stored dataType, not the extra's real
                // type, picks the getter used.
                for (FilterElem fElem : m_FilterData)
                {
                    if (intent.hasExtra(fElem.Name))
                    {
                        jFilterData=new JSONObject();
                        // A filter type without a case here, such as nullExtra or unknownExtra,
                        // still reaches the put after the switch and adds an empty object.
                        switch (fElem.dataType)
                        {
                            case stringExtra:
                                jFilterData.put(fElem.Name, intent.getStringExtra(fElem.Name));
                                break;
                            case longExtra:
                                // hasExtra has already confirmed the key exists, so these defaults
                                // appear only when the extra is stored as a different type from
                                // the one requested.
                                jFilterData.put(fElem.Name, intent.getLongExtra(fElem.Name, 0));
                                break;
                            case intExtra:
                                jFilterData.put(fElem.Name, intent.getIntExtra(fElem.Name, 0));
                                break;
                            case booleanExtra:
                                jFilterData.put(fElem.Name, intent.getBooleanExtra(fElem.Name, false));
                                break;
                            case floatExtra:
                                jFilterData.put(fElem.Name, intent.getFloatExtra(fElem.Name, 0));
                                break;
                            case shortExtra:
                                jFilterData.put(fElem.Name, intent.getShortExtra(fElem.Name, (short) 0));
                                break;
                            case doubleExtra:
                                // org.json rejects NaN and infinite doubles with an exception.
                                // That lands in the catch, and the whole result becomes null.
                                jFilterData.put(fElem.Name, intent.getDoubleExtra(fElem.Name, 0));
                                break;
                            case charExtra:
                                // JSONObject.put has no char overload, so the char widens to int
                                // and is written as its code; for example, 'A' becomes 65.
                                jFilterData.put(fElem.Name, intent.getCharExtra(fElem.Name, ' '));
                                break;
                            case byteExtra:
                                jFilterData.put(fElem.Name, intent.getByteExtra(fElem.Name, (byte) 0));
                                break;
                            case stringArrayExtra:
                                // If the extra holds another type, the array getter returns null
                                // and the loop throws. The whole conversion then falls to the
                                // catch and returns null.
                                String[] sData = intent.getStringArrayExtra(fElem.Name);
                                JSONArray jArr = new JSONArray();
                                for (final String s : sData)
                                {
                                    jArr.put(s);
                                }
                                jFilterData.put(fElem.Name, jArr);
                                break;
                            case longArrayExtra:
                                long[] lData = intent.getLongArrayExtra(fElem.Name);
                                jArr = new JSONArray();
                                for (final long i : lData)
                                {
                                    jArr.put(i);
                                }
                                jFilterData.put(fElem.Name, jArr);
                                break;
                            case intArrayExtra:
                                int[] iData = intent.getIntArrayExtra(fElem.Name);
                                jArr = new JSONArray();
                                for (final int i : iData)
                                {
                                    jArr.put(i);
                                }
                                jFilterData.put(fElem.Name, jArr);
                                break;
                            case booleanArrayExtra:
                                boolean[] bData = intent.getBooleanArrayExtra(fElem.Name);
                                jArr = new JSONArray();
                                for (final boolean i : bData)
                                {
                                    jArr.put(i);
                                }
                                jFilterData.put(fElem.Name, jArr);
                                break;
                            case floatArrayExtra:
                                float[] fData = intent.getFloatArrayExtra(fElem.Name);
                                jArr = new JSONArray();
                                for (final float i : fData)
                                {
                                    jArr.put(i);
                                }
                                jFilterData.put(fElem.Name, jArr);
                                break;
                            case shortArrayExtra:
                                short[] shData = intent.getShortArrayExtra(fElem.Name);
                                jArr = new JSONArray();
                                for (final short i : shData)
                                {
                                    jArr.put(i);
                                }
                                jFilterData.put(fElem.Name, jArr);
                                break;
                            case doubleArrayExtra:
                                double[] dData = intent.getDoubleArrayExtra(fElem.Name);
                                jArr = new JSONArray();
                                for (final double i : dData)
                                {
                                    jArr.put(i);
                                }
                                jFilterData.put(fElem.Name, jArr);
                                break;
                            case charArrayExtra:
                                char[] cData = intent.getCharArrayExtra(fElem.Name);
                                // With toString set, the chars form one string; for example,
                                // {'o','k'} gives "ok". Otherwise JSONArray.put receives each char
                                // widened to int, writing 111 and 107.
                                if (fElem.toString)
                                {
                                    jFilterData.put(fElem.Name, new String(cData));
                                }
                                else
                                {
                                    jArr = new JSONArray();
                                    for (final char i : cData)
                                    {
                                        jArr.put(i);
                                    }
                                    jFilterData.put(fElem.Name, jArr);
                                }
                                break;
                            case byteArrayExtra:
                                byte[] byData = intent.getByteArrayExtra(fElem.Name);
                                if (fElem.toString)
                                {
                                    // With toString set, the bytes are decoded with the platform
                                    // default charset. The array path instead writes each signed
                                    // byte value; for example, 0xFF becomes -1.
                                    jFilterData.put(fElem.Name, new String(byData));
                                }
                                else
                                {
                                    jArr = new JSONArray();
                                    for (final byte i : byData)
                                    {
                                        jArr.put(i);
                                    }
                                    jFilterData.put(fElem.Name, jArr);
                                }
                                break;
                        }
                        // The object is added even when the switch put nothing, which produces the
                        // empty objects described above.
                        jArrData.put(jFilterData);
                    }
                }
            }
            jObj.put(nodeFilterData, jArrData);

            m_Data = jObj.toString();
        }
        catch (Exception e)
        {
            // The partly built JSON is discarded and only the error remains, so onReceive forwards
            // nothing for this broadcast.
            lastError = e.hashCode();
            lastErrorDesc = e.getLocalizedMessage();
        }
        return m_Data;
    }

    //--------------------------------------------------------------------------
    //  Place data from signal bundle into xml
    //--------------------------------------------------------------------------
    private String IntentToXML(Intent intent)
    {
        // Builds <MessageData><FilterName>name</FilterName> followed by one FilterData element per
        // reported extra, then serializes the tree to text. Returns null if any step throws.
        String m_xmlData;
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();

        try
        {
            DocumentBuilder docBld = factory.newDocumentBuilder();
            Document doc = docBld.newDocument();
            Element root = doc.createElement(nodeRoot);
            doc.appendChild(root);
            Element elem, filterData;

            elem = doc.createElement(nodeFilterName);
            elem.appendChild(doc.createTextNode(m_FilterName));
            root.appendChild(elem);

            // Listing mode mirrors the JSON path. Each extra becomes an empty FilterData element
            // with name and datatype attributes, and the type code is written as the decimal
            // ordinal string.
            if (m_FilterData.isEmpty())
            {
                Bundle bExtras = intent.getExtras();
                if (bExtras == null)
                    bExtras = Bundle.EMPTY;
                Set<String> sKeys = bExtras.keySet();
                for (final String sKey : sKeys)
                {
                    filterData = doc.createElement(nodeFilterData);
                    filterData.setAttribute(attrName, sKey);
                    Object oKey = bExtras.get(sKey);
                    if (oKey == null)
                        filterData.setAttribute(attrDataType, String.valueOf(FilterElem.mesDataType.nullExtra.ordinal()));
                    else if (oKey instanceof String)
                        filterData.setAttribute(attrDataType, String.valueOf(FilterElem.mesDataType.stringExtra.ordinal()));
                    else if (oKey instanceof String[])
                        filterData.setAttribute(attrDataType, String.valueOf(FilterElem.mesDataType.stringArrayExtra.ordinal()));
                    else if (oKey instanceof Short)
                        filterData.setAttribute(attrDataType, String.valueOf(FilterElem.mesDataType.shortExtra.ordinal()));
                    else if (oKey instanceof short[])
                        filterData.setAttribute(attrDataType, String.valueOf(FilterElem.mesDataType.shortArrayExtra.ordinal()));
                    else if (oKey instanceof Long)
                        filterData.setAttribute(attrDataType, String.valueOf(FilterElem.mesDataType.longExtra.ordinal()));
                    else if (oKey instanceof long[])
                        filterData.setAttribute(attrDataType, String.valueOf(FilterElem.mesDataType.longArrayExtra.ordinal()));
                    else if (oKey instanceof Integer)
                        filterData.setAttribute(attrDataType, String.valueOf(FilterElem.mesDataType.intExtra.ordinal()));
                    else if (oKey instanceof int[])
                        filterData.setAttribute(attrDataType, String.valueOf(FilterElem.mesDataType.intArrayExtra.ordinal()));
                    else if (oKey instanceof Float)
                        filterData.setAttribute(attrDataType, String.valueOf(FilterElem.mesDataType.floatExtra.ordinal()));
                    else if (oKey instanceof float[])
                        filterData.setAttribute(attrDataType, String.valueOf(FilterElem.mesDataType.floatArrayExtra.ordinal()));
                    else if (oKey instanceof Double)
                        filterData.setAttribute(attrDataType, String.valueOf(FilterElem.mesDataType.doubleExtra.ordinal()));
                    else if (oKey instanceof double[])
                        filterData.setAttribute(attrDataType, String.valueOf(FilterElem.mesDataType.doubleArrayExtra.ordinal()));
                    else if (oKey instanceof Character)
                        filterData.setAttribute(attrDataType, String.valueOf(FilterElem.mesDataType.charExtra.ordinal()));
                    else if (oKey instanceof char[])
                        filterData.setAttribute(attrDataType, String.valueOf(FilterElem.mesDataType.charArrayExtra.ordinal()));
                    else if (oKey instanceof Byte)
                        filterData.setAttribute(attrDataType, String.valueOf(FilterElem.mesDataType.byteExtra.ordinal()));
                    else if (oKey instanceof byte[])
                        filterData.setAttribute(attrDataType, String.valueOf(FilterElem.mesDataType.byteArrayExtra.ordinal()));
                    else if (oKey instanceof Boolean)
                        filterData.setAttribute(attrDataType, String.valueOf(FilterElem.mesDataType.booleanExtra.ordinal()));
                    else if (oKey instanceof boolean[])
                        filterData.setAttribute(attrDataType, String.valueOf(FilterElem.mesDataType.booleanArrayExtra.ordinal()));
                    else
                        filterData.setAttribute(attrDataType, String.valueOf(FilterElem.mesDataType.unknownExtra.ordinal()));

                    root.appendChild(filterData);
                }
            }
            else
            {
                for(FilterElem fElem : m_FilterData)
                {
                    // In filter mode the value goes inside FilterData. Scalars become its text,
                    // and arrays become one ArrayValue child per element, so an empty array gives
                    // a FilterData with no children.
                    if (intent.hasExtra(fElem.Name))
                    {
                        Element sElem;
                        filterData = doc.createElement(nodeFilterData);
                        filterData.setAttribute(attrName, fElem.Name);
                        switch (fElem.dataType)
                        {
                            case stringExtra:
                                filterData.appendChild(doc.createTextNode(intent.getStringExtra(fElem.Name)));
                                break;
                            case longExtra:
                                filterData.appendChild(doc.createTextNode(String.valueOf(intent.getLongExtra(fElem.Name, 0))));
                                break;
                            case intExtra:
                                filterData.appendChild(doc.createTextNode(String.valueOf(intent.getIntExtra(fElem.Name, 0))));
                                break;
                            case booleanExtra:
                                filterData.appendChild(doc.createTextNode(String.valueOf(intent.getBooleanExtra(fElem.Name, false))));
                                break;
                            case floatExtra:
                                filterData.appendChild(doc.createTextNode(String.valueOf(intent.getFloatExtra(fElem.Name, 0))));
                                break;
                            case shortExtra:
                                filterData.appendChild(doc.createTextNode(String.valueOf(intent.getShortExtra(fElem.Name, (short) 0))));
                                break;
                            case doubleExtra:
                                filterData.appendChild(doc.createTextNode(String.valueOf(intent.getDoubleExtra(fElem.Name, 0))));
                                break;
                            case charExtra:
                                // String.valueOf writes the character itself here, unlike the JSON
                                // path, which writes its numeric code.
                                filterData.appendChild(doc.createTextNode(String.valueOf(intent.getCharExtra(fElem.Name, ' '))));
                                break;
                            case byteExtra:
                                filterData.appendChild(doc.createTextNode(String.valueOf(intent.getByteExtra(fElem.Name, (byte) 0))));
                                break;
                            case stringArrayExtra:
                                String[] sData = intent.getStringArrayExtra(fElem.Name);
                                for (final String s : sData)
                                {
                                    sElem = doc.createElement(nodeArrayValue);
                                    sElem.appendChild(doc.createTextNode(s));
                                    filterData.appendChild(sElem);
                                }
                                break;
                            case longArrayExtra:
                                long[] lData = intent.getLongArrayExtra(fElem.Name);
                                for (final long i : lData)
                                {
                                    sElem = doc.createElement(nodeArrayValue);
                                    sElem.appendChild(doc.createTextNode(String.valueOf(i)));
                                    filterData.appendChild(sElem);
                                }
                                break;
                            case intArrayExtra:
                                int[] iData = intent.getIntArrayExtra(fElem.Name);
                                for (final int i : iData)
                                {
                                    sElem = doc.createElement(nodeArrayValue);
                                    sElem.appendChild(doc.createTextNode(String.valueOf(i)));
                                    filterData.appendChild(sElem);
                                }
                                break;
                            case booleanArrayExtra:
                                boolean[] bData = intent.getBooleanArrayExtra(fElem.Name);
                                for (final boolean i : bData)
                                {
                                    sElem = doc.createElement(nodeArrayValue);
                                    sElem.appendChild(doc.createTextNode(String.valueOf(i)));
                                    filterData.appendChild(sElem);
                                }
                                break;
                            case floatArrayExtra:
                                float[] fData = intent.getFloatArrayExtra(fElem.Name);
                                for (final float i : fData)
                                {
                                    sElem = doc.createElement(nodeArrayValue);
                                    sElem.appendChild(doc.createTextNode(String.valueOf(i)));
                                    filterData.appendChild(sElem);
                                }
                                break;
                            case shortArrayExtra:
                                short[] shData = intent.getShortArrayExtra(fElem.Name);
                                for (final short i : shData)
                                {
                                    sElem = doc.createElement(nodeArrayValue);
                                    sElem.appendChild(doc.createTextNode(String.valueOf(i)));
                                    filterData.appendChild(sElem);
                                }
                                break;
                            case doubleArrayExtra:
                                double[] dData = intent.getDoubleArrayExtra(fElem.Name);
                                for (final double i : dData)
                                {
                                    sElem = doc.createElement(nodeArrayValue);
                                    sElem.appendChild(doc.createTextNode(String.valueOf(i)));
                                    filterData.appendChild(sElem);
                                }
                                break;
                            case charArrayExtra:
                                char[] cData = intent.getCharArrayExtra(fElem.Name);
                                if (fElem.toString)
                                {
                                    // toString packs the chars into one text node instead of
                                    // ArrayValue children. The byte case below does the same,
                                    // decoding with the platform default charset.
                                    filterData.appendChild(doc.createTextNode(new String(cData)));
                                }
                                else
                                {
                                    for (final char i : cData)
                                    {
                                        sElem = doc.createElement(nodeArrayValue);
                                        sElem.appendChild(doc.createTextNode(String.valueOf(i)));
                                        filterData.appendChild(sElem);
                                    }
                                }
                                break;
                            case byteArrayExtra:
                                byte[] byData = intent.getByteArrayExtra(fElem.Name);
                                if (fElem.toString)
                                {
                                    filterData.appendChild(doc.createTextNode(new String(byData)));
                                }
                                else
                                {
                                    for (final byte i : byData)
                                    {
                                        sElem = doc.createElement(nodeArrayValue);
                                        sElem.appendChild(doc.createTextNode(String.valueOf(i)));
                                        filterData.appendChild(sElem);
                                    }
                                }
                                break;
                        }
                        // Only extras present in the intent are appended. A filter type with no
                        // case leaves an element carrying just the name attribute.
                        root.appendChild(filterData);
                    }
                }
            }

            // A Transformer created without a stylesheet copies the DOM unchanged and writes it as
            // text using the factory's default output settings.
            TransformerFactory transFactory = TransformerFactory.newInstance();
            Transformer trans = transFactory.newTransformer();

            DOMSource dom = new DOMSource(doc);

            StringWriter sw = new StringWriter();
            trans.transform(dom, new StreamResult(sw));
            m_xmlData = sw.toString();
            // Closing a StringWriter has no effect; the text has already been taken.
            sw.close();
        }
        catch (Exception e)
        {
            lastError = e.hashCode();
            lastErrorDesc = e.getLocalizedMessage();
            // A null result makes onReceive skip the native call for this broadcast.
            m_xmlData = null;
        }
        return m_xmlData;
    }

    //--------------------------------------------------------------------------
    //  Get error by getLastError()
    //--------------------------------------------------------------------------
    public int getLastError()
    {
        // The receiver also records conversion failures when broadcasts arrive, so the value read
        // here may come from a broadcast rather than from the caller's last call.
        return lastError;
    }
    //--------------------------------------------------------------------------
    //  Get extended error by getLastErrorDesc()
    //--------------------------------------------------------------------------
    public String getLastErrorDesc()
    {
        // Null after a clear, or when the caught exception carried no message.
        return lastErrorDesc;
    }
    //--------------------------------------------------------------------------
    //  Return false when actions for incoming data will NOT performed
    //--------------------------------------------------------------------------
    public boolean doAdditionalAction(String ActionName)
    {
        // Accepts any action name and always fails with -1, changing no other state, so false is
        // the only possible outcome.
        lastError = -1;
        lastErrorDesc = "No additional actions provided";
        return false;
    }

    /**
     * Restores the no-error state of 0 and null. The constructor, setFilter, start and stop call
     * it first.
     */
    void clearError()
    {
        lastError = 0;
        lastErrorDesc = null;
    }

    /**
     * Implemented in the library loaded by run and called only from onReceive. It receives the
     * constructor's three handles unchanged plus the XML or JSON text.
     */
    private static native void OnSignalEvent(long pObject, long pMemory, long pID, String outData);
}
