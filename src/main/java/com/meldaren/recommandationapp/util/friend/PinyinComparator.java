package com.meldaren.recommandationapp.util.friend;

import com.meldaren.recommandationapp.data.ContactFriendData;
import com.meldaren.recommandationapp.model.User;

import java.util.Comparator;

/**
 * Orders users and contact friends by their sort letter: "@" first, then A to Z, and "#" (names
 * that do not start with a letter) last. Items whose letter is missing sort with "#".
 */
public class PinyinComparator implements Comparator<Object> {

    @Override
    public int compare(Object o1, Object o2) {
        String l1 = getSortLetters(o1);
        String l2 = getSortLetters(o2);
        if (l1.equals(l2)) {
            return 0;
        }
        if (l1.equals("@") || l2.equals("#")) {
            return -1;
        }
        if (l1.equals("#") || l2.equals("@")) {
            return 1;
        }
        return l1.compareTo(l2);
    }

    private static String getSortLetters(Object o) {
        String letters = null;
        if (o instanceof User) {
            letters = ((User) o).getSortLetters();
        } else if (o instanceof ContactFriendData) {
            letters = ((ContactFriendData) o).getSortLetters();
        }
        return letters == null || letters.length() == 0 ? "#" : letters;
    }
}
