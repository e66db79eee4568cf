/*
 * Base choice item that reports content type 3, storing it in contentType, and returns false from
 * isItemValidity for any input.
 */
package com.meldaren.recommandationapp.mvp.choice.model;

import com.meldaren.recommandationapp.model.Recommendation;

public class ChoiceItem extends Recommendation implements IChoiceItem {
    public int readNum;
    @Override
    public boolean isItemValidity(ChoiceItem data) {
        return false;
    }
    @Override
    public int getType(){
        contentType = 3;
        return contentType;
    }
}
