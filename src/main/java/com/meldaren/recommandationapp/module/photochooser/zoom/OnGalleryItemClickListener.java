/*
 * Callback through which a GalleryFragment reports taps on its image.
 */
package com.meldaren.recommandationapp.module.photochooser.zoom;

public interface OnGalleryItemClickListener {
    void onItemClick(GalleryFragment view);
}
