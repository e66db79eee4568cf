package com.meldaren.recommandationapp.share;

/***
 * Interface for share product's middle actor.<br>
 * <br>
 * Use to uniformly invoking these methods and uniformly obtain result in the
 * business level.
 *
 */
public interface SnsProduct {
}
