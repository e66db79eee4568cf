/*
 * Callbacks a view implements to handle taps on a choice item and on its share, favorite, praise
 * and reward actions.
 */
package com.meldaren.recommandationapp.mvp.choice.view;

import com.meldaren.recommandationapp.mvp.choice.model.ChoiceItem;

public interface IChoiceItemView {
    public void itemClick(ChoiceItem item);

    public void itemShareClick(ChoiceItem item);

    public void itemFavoriteClick(ChoiceItem item);

    public void itemPraisedClick(ChoiceItem item);

    public void itemRewardClick(ChoiceItem item);
}
