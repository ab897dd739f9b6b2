/*
 * Wraps a UserInfo for sorting and searching by nickname. The constructor converts each nickname
 * character to pinyin, building the upper-case pinyin, its initials, per-character end offsets and
 * an index letter. compareTo orders friends by pinyin or name with '#' entries last. search
 * matches a keyword against the name, uid, pinyin prefix or initials prefix.
 */
package com.obtalin.model;

import com.obtalin.event.ClientEvent;
import com.obtalin.util.PinyinUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

public class FriendInfo extends BaseStatusInfo implements Comparable {
	public UserInfo user;	
	public char indexLetter; // index letter cached from nickname
	/**
	 * One Integer per nickname character: the pinyin string's length once that character has been
	 * added.
	 */
	public final ArrayList pinyinOffsets = new ArrayList();
	public String upperName; // nickname converted to upper case
	public String pinyin; // PinYin of nickname in upper case
	public String pinyinInitials; // first letter of each PinYin in upper case
	public Position position;

	public FriendInfo() {
		// A null user leaves every name field null, so search returns null at once.
		this(null);
	}

	@Override
	public void onChanged() {
		EventBus.getDefault().post(new ClientEvent(1046, null));
	}

	@Override
	public int compareTo(Object another) {
		FriendInfo anotherFriend = (FriendInfo)another;
		String thisName = pinyin == null ? upperName : pinyin;
		String thatName = anotherFriend.pinyin == null ? anotherFriend.upperName : anotherFriend.pinyin;
		if (thisName != null && thatName != null) {
			// '#' marks names not starting with A to Z. These sort after all lettered names, and
			// among themselves by string order.
			if (indexLetter == '#' && anotherFriend.indexLetter == '#') {
				return thisName.compareTo(thatName);
			} else if (indexLetter == '#') {
                return 1;
            } else if (anotherFriend.indexLetter == '#') {
                return -1;
            } else {
				return thisName.compareTo(thatName);
			}
		} else
			return thisName == thatName ? 0 : (thisName != null ? 1 : -1);
	}

	public static class Position {
		public int start;
		public int end;
		public int matchType; // 0: nickname, 1: uid;

		public Position() {
		}

		public Position(int start, int end) {
			this.start = start;
			this.end = end;
		}

		public String toString() {
			StringBuilder builder = new StringBuilder();
			builder.append("[start:").append(start).append(", end:").append(end).append("]");
			return builder.toString();
		}

	}

	public Position search(String keyword) {
		if (keyword == null || keyword.length() == 0 || upperName == null) {
            return null;
        }

		int start = -1, end = -1;

		final String word = keyword.toUpperCase();
		// end starts as the keyword length and becomes an exclusive end index once a start is
		// found: "AB" in "XABY" gives start 1 and end 3.
		end = keyword.length();
		start = upperName.indexOf(word);
		if (start >= 0) {
			end += start;
			return new Position(start, end);
		}

		start = String.valueOf(user.uid).indexOf(word);
		if (start >= 0) {
			end = start + end;
			Position position = new Position(start, end);
			position.matchType = 1;
			return position;
		}

		if (pinyin != null) {
			// Traverse results for PinYin
			if (pinyin.startsWith(word)) {
				// Count of name characters covered by the keyword, -1 if not covered
				int i = 1;
				boolean found = false;
				if (pinyinOffsets != null) {
					for (Object offset : pinyinOffsets) {
						if (end <= (Integer)offset) {
							found = true;
							break;
						} else {
                            ++i;
                        }
					}
				}
				if (!found) {
					i = -1;
				}
				if (i >= 0) {
                    return new Position(0, i);
                } else {
                    return new Position(-1, i);
                }
			} else if (pinyinInitials.startsWith(word)) {
				// Each name character adds exactly one initial, so the keyword length is also the
				// number of name characters covered.
				return new Position(0, end);
			}
		}
		return null;
	}

    public FriendInfo(UserInfo friend) {
        if (friend != null) {
            pinyinOffsets.clear();
            user = friend;
            String name = friend.nickname;
            if (name != null && name.length() != 0) {
                StringBuffer pinyinBuffer = new StringBuffer();
                StringBuffer initialsBuffer = new StringBuffer();
                boolean hasMatch = false;
                final int count = name.length();
                for (int i = 0; i < count; ++i) {
                    char nameChar = name.charAt(i);
                    String[] pinyinArray = null;
                    try {
                        // A format error is logged and leaves pinyinArray null, so the character
                        // is copied as is.
                        pinyinArray = PinyinHelper.toHanyuPinyinStringArray(nameChar, PinyinUtils.pinyinFormat);
                    } catch (BadHanyuPinyinOutputFormatCombination e) {
                        e.printStackTrace();
                    }
                    String pinyin = null;
                    if (pinyinArray != null && pinyinArray.length > 0) {
                        // Only the first reading is used when a character has several.
                        pinyin = pinyinArray[0];
                    }

                    if (pinyin != null) {
                        // A character without pinyin counts as one letter, so a 2-letter pinyin
                        // followed by such a character gives offsets [2, 3].
                        final int offset = pinyinBuffer.length();
                        pinyinOffsets.add(offset + pinyin.length());
                        pinyinBuffer.append(pinyin);
                        initialsBuffer.append(pinyin.charAt(0));
                        hasMatch = true;
                    } else {
                        pinyinOffsets.add(pinyinBuffer.length() + 1);
                        pinyinBuffer.append(nameChar);
                        initialsBuffer.append(nameChar);
                    }
                }
                upperName = name.toUpperCase();
                char indexLetter0;
                // When no character converted, pinyin and pinyinInitials stay null, and compareTo
                // and search use upperName.
                if (hasMatch) {
                    pinyin = pinyinBuffer.toString().toUpperCase();
                    pinyinInitials = initialsBuffer.toString().toUpperCase();
                    indexLetter0 = pinyin.charAt(0);
                } else {
                    indexLetter0 = upperName.charAt(0);
                }
                // A first letter outside A to Z, such as a digit or an unconverted character,
                // becomes '#'.
                if (indexLetter0 < 'A' || indexLetter0 > 'Z') {
                    indexLetter0 = '#';
                }
                indexLetter = indexLetter0;
            } else {
                // An empty nickname gets empty strings rather than null, and sorts as '#'.
                indexLetter = '#';
                upperName = "";
                pinyin = "";
                pinyinInitials = "";
            }
        }
    }
}
