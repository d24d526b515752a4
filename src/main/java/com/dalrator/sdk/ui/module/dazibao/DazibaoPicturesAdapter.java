package com.dalrator.sdk.ui.module.dazibao;

/**
 * The type of a field of the vote rows' holder that nothing fills; their pictures use
 * ForumPictureAdapter.
 */
public class DazibaoPicturesAdapter {
}
