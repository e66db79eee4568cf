/*
 * Contract for choice items: a validity check and a content-type code.
 */
package com.meldaren.recommandationapp.mvp.choice.model;

public interface IChoiceItem {
    boolean isItemValidity(ChoiceItem data);
    int getType();
}
