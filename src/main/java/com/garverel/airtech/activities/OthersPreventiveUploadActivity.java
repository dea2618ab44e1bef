package com.garverel.airtech.activities;

/**
 * The preventive upload for an area that is not on the list: opened without extras, so the user
 * types the area name and the area code stays empty.
 */
public class OthersPreventiveUploadActivity extends PreventiveUploadActivity {
}
