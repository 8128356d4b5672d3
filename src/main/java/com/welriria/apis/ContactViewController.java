/*
 * Shows contact groups as a sectioned, optionally collapsible table, with cell style, header
 * behaviour and tap actions driven by a contacts dictionary from ContactsManager. onCreate must
 * run first: it loads that dictionary using the propertyList argument and derives the cell type,
 * the listened broadcasts, the detail keys and the section list. A row's dictionary is found
 * through the section's list array. A tap either runs a ContactsManager action or opens a
 * ContactFragment with the row and the detail keys.
 */
package com.welriria.apis;

import com.welriria.app.R;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import app.lifts.ContactsManager;
import app.lifts.ResortApplication;
import model.Dictionary;
import model.JsonArray;

import java.util.ArrayList;

public class ContactViewController extends TableFragment{
    /**
     * Each section dictionary has a section title and a list array of contact dictionaries.
     */
    private JsonArray sections;

    /**
     * A string from the contacts dictionary that chooses the row holder and several behaviours
     * below; it may be null.
     */
    private String cellType;
    private boolean hideEmergencyButton;
    private Dictionary masterDictionary;
    private ArrayList<String> masterKeys;
    /**
     * Set only for non-simple cell types, where it holds just imageUrl; it stays null for
     * contactSimple.
     */
    private ArrayList<String> requiredKeys;
    /**
     * When true, a plain tap opens the detail view instead of calling or texting.
     */
    private boolean suppressPhoneAlert;

    private final BroadcastReceiver receiver = new BroadcastHandler(this, 6);

    public ContactViewController() {}

    /**
     * Looks up the contact at row indexPath.row of the list array in section indexPath.section.
     */
    private Dictionary dictionaryForSectionRow(IndexPath indexPath) {
        Dictionary sectionDict = (Dictionary)sections.get(indexPath.section);
        JsonArray list = (JsonArray)sectionDict.get("list");
        return (Dictionary)list.get(indexPath.row);
    }

    public static ContactViewController newInstance(Dictionary resortConfig) {
        ContactViewController controller = new ContactViewController();
        Bundle b = controller.args;
        String plistString = resortConfig.getString("propertyList");
        b.putString("propertyList", plistString);
        return controller;
    }

    /**
     * These static accessors give other classes read access to this controller's private state,
     * and setSections replaces the table's data.
     */
    public static Dictionary getMasterDictionary(ContactViewController contactViewController) { return contactViewController.masterDictionary; }
    public static ArrayList getMasterKeys(ContactViewController contactViewController) { return contactViewController.masterKeys; }
    public static ArrayList getRequiredKeys(ContactViewController contactViewController) { return contactViewController.requiredKeys; }
    public static boolean isSuppressPhoneAlert(ContactViewController contactViewController) { return contactViewController.suppressPhoneAlert; }
    public static void setSections(ContactViewController contactViewController, JsonArray sections) { contactViewController.sections = sections; }

    public static Dictionary dictionaryAt(ContactViewController contactViewController, IndexPath indexPath) {
        return contactViewController.dictionaryForSectionRow(indexPath);
    }

    // - Overrides ---------------------------------------------------------------------------------
    @Override
    public BaseCellHolder headerForType(int i) {
        return new SectionHeaderHolder(this);
    }

    @Override
    public int headerTypeForSection(int i) {
        // The header type depends only on whether the table is collapsible, never on the section
        // index.
        return collapsible ? -50 : -101;
    }

    @Override
    public BaseCellHolder holderForType(int viewType) {
        // basic list
        if ("contactImage".equals(cellType)) return new ImageRowHolder(this, 2);
        if ("contactHybrid".equals(cellType)) return new ContactViewHolder(this);
        if ("contactRich".equals(cellType)) return new ContactHolder(this);
        if ("contactSimple".equals(cellType)) return new PushRowHolder(this);

        return new ListCellHolder(this, 1);
    }

    @Override
    public int numberOfRowsInSection(int i) {
        // A collapsed section reports zero rows, which hides its contacts while keeping its
        // header.
        if (collapsible && !collapsibleSections[i]) return 0;

        Dictionary section = (Dictionary)sections.get(i);
        JsonArray list = (JsonArray)section.get("list");
        return list.list.size();
    }

    @Override
    public int numberOfSections() {
        return sections.list.size();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String plistString = args.getString("propertyList");
        masterDictionary = ContactsManager.getInstance().loadContacts(plistString);

        // The emergency button is hidden whenever a property list was supplied, or when the
        // contacts dictionary sets hideEmergencyButton to any value.
        if ((plistString != null) || (masterDictionary.getString("hideEmergencyButton") != null)) {
            hideEmergencyButton = true;
        }

        cellType = masterDictionary.getString("cellType");
        collapsible = masterDictionary.getBoolean("collapsibleTable");

        lFilter = new IntentFilter(ContactsManager.contactsUpdated);
        // A null cellType also takes this branch, so every type but contactSimple listens for
        // loaded images and requires the imageUrl key.
        if (!"contactSimple".equals(cellType)){
            lFilter.addAction(ContactsManager.contactImageLoaded);
            requiredKeys = new ArrayList<>(1);
            requiredKeys.add("imageUrl");
            if ("contactImage".equals(cellType) && !masterDictionary.getBoolean("contactSeparator")) {
                // hide the divider unless contactSeparator is set
                showSeparator = false;
            }
        }
        lReceiver = receiver;

        // Tablets and image-style lists always open details on tap.
        suppressPhoneAlert = (ResortApplication.isTablet || "contactImage".equals(cellType));

        masterKeys = new ArrayList<>(9);
        JsonArray tempKeys = (JsonArray)masterDictionary.get("keys");
        for (Object n: tempKeys.list) {
            String key = n.toString();
            // For example, keys [name, image, number] become [name, number] for contactImage and
            // stay unchanged for other types.
            if ("contactImage".equals(cellType) && (key.equals("imageUrl") || key.equals("image"))) {
                // contactImage cells leave the image keys out of the keys used by Details displays
                continue;
            }

            masterKeys.add(key); // copy all the keys that are present
        }

        JsonArray tempSections = (JsonArray)masterDictionary.get("contactGroups");
        // A non-negative sectionIndex argument narrows the table to that single group; the default
        // of -1 keeps all groups.
        if (args.getInt("sectionIndex", -1) >= 0) {
            JsonArray singleSection = new JsonArray(1);
            Object n = tempSections.get(args.getInt("sectionIndex"));
            singleSection.add(n);
            sections = singleSection;
        } else {
            sections = tempSections;
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu,
                                    MenuInflater menuInflater) {
        if (pa.isTrackingAllowed()) {
            menu.clear();
            // The emergency item appears only if it is not hidden and ContactsManager finds an
            // emergency contact.
            if (!hideEmergencyButton && (ContactsManager.getInstance().findEmergencyContact() != null)) {
                menuInflater.inflate(R.menu.cell_emergency, menu);
                pa.tintMenuIcons(menu, R.id.em);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        int itemID = menuItem.getItemId();
        if (itemID == R.id.em) {
            pa.showEmergencyAlert();
        }
        return true;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Logs All when the dictionary has exactly one tag, and otherwise the page title from the
        // arguments.
        String summaryTag = masterDictionary.getArray("tags").list.size() == 1 ? "All" : args.getString("pageTitle");
        ResortApplication.logScreenView("Contact", "Contacts: " + summaryTag);
    }

    @Override
    public void tappedAccessoryAt(IndexPath indexPath) {
        // Show Detail View
        JsonArray detailArray = new JsonArray(1);
        Dictionary dict = dictionaryForSectionRow(indexPath);
        detailArray.add(dict);
        pa.showFragmentWithTitle(new ContactFragment(detailArray, masterKeys), "Details");
    }

    @Override
    public void tappedAt(IndexPath indexPath) {
        // Show Action View
        Dictionary dict = dictionaryForSectionRow(indexPath);
        String tapTag = masterDictionary.getString("itemActionForTap");
        String itemUrl = dict.getString("url");
        // Tap priority: a url action when itemActionForTap is url and the row has a url, then
        // details when suppressPhoneAlert is set, then a call if there is a number, then sms; a
        // row with none of these does nothing.
        if ((tapTag != null) && tapTag.equals("url") && (itemUrl != null)) {
            ContactsManager.getInstance().performAction("url", dict, pa);
        } else if (suppressPhoneAlert) {
            JsonArray detailArray = new JsonArray(1);
            detailArray.add(dict);
            pa.showFragmentWithTitle(new ContactFragment(detailArray, masterKeys), "Details");
        } else if (dict.getString("number") != null) {
            ContactsManager.getInstance().performAction("number", dict, pa);
        } else if (dict.getString("sms") != null) {
            ContactsManager.getInstance().performAction("sms", dict, pa);
        }
    }

    @Override
    public void tappedButtonAt(IndexPath indexPath, String actionKey) {
        // Key 100 first opens the detail view, and the key is then passed on to performAction like
        // any other key.
        if (actionKey.equals("100")) {
            // intercept this one for info click
            tappedAccessoryAt(indexPath);
        }
        ContactsManager.getInstance().performAction(actionKey, dictionaryForSectionRow(indexPath), pa);
    }

    @Override
    public String titleForHeaderInSection(int section) {
        Dictionary dict = (Dictionary)sections.get(section);
        return dict.getString("section");
    }
}
