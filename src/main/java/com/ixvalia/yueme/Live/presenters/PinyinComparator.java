package com.ixvalia.yueme.Live.presenters;

import com.ixvalia.yueme.Live.model.SortModel;

import java.util.Comparator;

/**
 * Orders city rows: by type first (hot cities, the "全部城市" entry, lettered cities, "其他城市"),
 * then lettered cities by their sort letter, with cities whose letter is missing after Z, and
 * within one letter by the pinyin of the name. Rows of equal rank keep their order, since
 * Collections.sort is stable.
 */
public class PinyinComparator implements Comparator<SortModel> {

    private final CharacterParser characterParser = CharacterParser.getInstance();

    @Override
    public int compare(SortModel o1, SortModel o2) {
        if (o1.getType() != o2.getType()) {
            return o1.getType() < o2.getType() ? -1 : 1;
        }
        if (o1.getType() != 2) {
            return 0;
        }
        boolean hasLetter1 = isLetter(o1.getSortLetters());
        boolean hasLetter2 = isLetter(o2.getSortLetters());
        if (hasLetter1 != hasLetter2) {
            return hasLetter1 ? -1 : 1;
        }
        if (hasLetter1) {
            int byLetter = o1.getSortLetters().compareTo(o2.getSortLetters());
            if (byLetter != 0) {
                return byLetter;
            }
        }
        return characterParser.getSpelling(o1.getName()).compareTo(characterParser.getSpelling(o2.getName()));
    }

    private boolean isLetter(String sortLetters) {
        return sortLetters != null && sortLetters.matches("[A-Z]");
    }
}
