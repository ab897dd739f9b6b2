/*
 * Parses a timed lyric file into a list of LyricSentence objects, each holding LyricWord entries
 * with start and end times. parseFile reads the whole file and walks it line by line. It turns
 * each "[start,duration]" line and its "<offset,duration,...>text" word tags into sentences. It
 * then repairs the timeline by adding blank sentences at long pauses, pulling back sentences that
 * overlap the next one, and, when fillGaps is set, adding placeholders built by
 * createPlaceholderSentence. The parsed list and the offset belong to the instance that
 * getInstance shares, while startTimes is static and collects sentence starts from every parse.
 */
package com.obtalin.songlyric;

import com.obtalin.util.Util;

import java.io.File;
import java.io.FileReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

public class LyricReader {
    /**
     * Set by the first getInstance call, which returns this same object on every later call.
     */
    public static LyricReader instance;
    /**
     * Shared by all instances. parseFile appends each sentence start to it, including the starts
     * of sentences split off at spaces. Nothing here clears it, so entries from earlier parses
     * remain.
     */
    public static final ArrayList<Integer> startTimes;
    /**
     * Raw list of LyricSentence. It is null before a parse and is reset to null at the start of
     * each parseFile call.
     */
    public ArrayList sentences;
    /**
     * Sentences that start before this value are dropped. It comes from a "[start:...]" header or,
     * if there is none, from the first sentence's start.
     */
    public int startOffset;
    /**
     * When true, parseFile adds a placeholder sentence before the first sentence and before each
     * long gap.
     */
    public boolean fillGaps;

    static {
        startTimes = new ArrayList();
    }

    public LyricReader() {
        super();
        this.sentences = null;
        this.startOffset = 0;
        this.fillGaps = false;
    }

    /**
     * Combines four bytes from offset, lowest byte first. For example, bytes 0x01,0x02,0x00,0x00
     * give 0x0201, which is 513. Each byte is masked with 255 so that negative byte values don't
     * sign-extend.
     */
    public static int readLittleEndianInt(int offset, byte[] bytes) {
        return ((bytes[offset + 3] & 255) << 24) + ((bytes[offset + 2] & 255) << 16) + ((bytes[offset + 1] & 255) << 8) + (bytes[offset] & 255);
    }

    /**
     * The null check and the creation both sit inside the class lock, so two threads can't each
     * create an instance.
     */
    public static LyricReader getInstance() {
        synchronized (LyricReader.class) {
            if (LyricReader.instance == null) {
                LyricReader.instance = new LyricReader();
            }
        }
        return LyricReader.instance;
    }

    /**
     * Builds a "●●●" lead-in sentence of type 3 that ends one unit before sentence index starts
     * and lasts 1000 units, with one word per dot. It returns null when there are no sentences or
     * index is past size. parseFile calls it before swapping in the filled list, so index always
     * refers to the unfilled list.
     */
    public final LyricSentence createPlaceholderSentence(int index) {
        if (this.sentences != null && !this.sentences.isEmpty() && index <= this.sentences.size()) {
            int charIndex = 0;
            LyricSentence next = (LyricSentence) this.sentences.get(index);
            LyricSentence placeholder = new LyricSentence();
            placeholder.text = "\u25CF\u25CF\u25CF";
            placeholder.endTime = next.startTime - 1;
            placeholder.startTime = placeholder.endTime - 1000;
            placeholder.words = new ArrayList();
            placeholder.type = 3;
            char[] chars = placeholder.text.toCharArray();
            int charCount = chars.length;
            // 1000 / 3 gives a step of 333. For a next sentence starting at 5000, the words span
            // 3999–4332, 4332–4665 and 4665–4999.
            int step = ((int) (1000 / ((long) charCount)));
            while (charIndex < charCount) {
                char ch = chars[charIndex];
                LyricWord word = new LyricWord();
                word.text = String.valueOf(ch);
                word.startTime = charIndex * step + placeholder.startTime;
                word.index = 0;
                // The last word ends at the sentence end, so the rounding in step leaves no hole.
                if (charIndex == charCount - 1) {
                    word.endTime = placeholder.endTime;
                } else {
                    word.endTime = word.startTime + step;
                }

                placeholder.words.add(word);
                ++charIndex;
            }

            return placeholder;
        }

        return null;
    }

    /**
     * Returns false when the file is missing, empty or unreadable, or when a word tag lacks a
     * comma or '>'. In the word-tag case, sentences keeps what was built before the bad tag. Any
     * other exception ends the line loop, after which gap filling still runs and the method
     * returns true.
     */
    public final boolean parseFile(File file, boolean splitOnSpaces) {
        ArrayList<Integer> startTimes = LyricReader.startTimes;
        this.startOffset = 0;
        this.sentences = null;
        if (file != null && file.exists() && file.length() >= 1) {
            try {
                String content;
                if (file.exists()) {
                    long length = file.length();
                    // The length becomes the char buffer size, so it must fit in an int. A
                    // one-byte file is treated as empty.
                    if (length > 1 && length < 2147483647) {
                        try (Reader reader = new FileReader(file)) {
                            char[] buffer = new char[(int) length];
                            int read = reader.read(buffer);
                            // One read call fills the buffer, and only the chars it reports are
                            // kept.
                            content = new String(buffer, 0, read);
                        } catch (Exception e) {
                            e.printStackTrace();
                            content = "";
                        }
                    } else {
                        content = "";
                    }
                } else {
                    content = "";
                }

                if (Util.isEmptyString(content)) {
                    return false;
                }

                this.sentences = new ArrayList();
                String[] lines = content.split("\n");
                int lineCount = lines.length;
                int lastStart = 0;
                int lastEnd = 0;
                for (int lineIndex = 0; lineIndex < lineCount; lineIndex++) {
                    int sizeBefore = this.sentences.size();
                    String line = lines[lineIndex];
                    // Blank lines, lines shorter than five chars and lines without '[' are
                    // skipped.
                    if (line != null && line.trim().length() > 0 && line.length() >= 5 && line.contains("[")) {
                        int tagStart = line.indexOf('[', 0) + 1;
                        int commaIndex = line.indexOf(",", tagStart);
                        if (commaIndex == -1) {
                            // header line such as [start:time]
                            int colonIndex = line.indexOf(":");
                            if (colonIndex > 0) {
                                int closeIndex = line.indexOf("]", colonIndex);
                                if (closeIndex >= 0 && line.substring(tagStart, colonIndex).equals("start")) {
                                    this.startOffset = ParseUtils.parseTime(line.substring(colonIndex + 1, closeIndex));
                                }
                            }
                        } else {
                            int closeIndex = line.indexOf("]", commaIndex);
                            if (closeIndex != -1) {
                                // The start text is taken from index 1, so the bracket is expected
                                // to open the line.
                                String startText = line.substring(1, commaIndex);
                                String durationText = line.substring(commaIndex + 1, closeIndex);
                                if (ParseUtils.parseTime(startText) >= 0) {
                                    LyricSentence sentence = new LyricSentence();
                                    // A start earlier than the previous sentence's start is
                                    // replaced by the previous sentence's end, which keeps starts
                                    // from running backwards.
                                    if ((sentence.startTime = ParseUtils.parseTime(startText)) < lastStart) {
                                        sentence.startTime = lastEnd;
                                    }

                                    startTimes.add(Integer.valueOf(Float.valueOf(sentence.startTime).intValue()));
                                    sentence.endTime = ParseUtils.parseTime(durationText) + sentence.startTime;
                                    sentence.words = new ArrayList();
                                    sentence.text = "";
                                    lastStart = sentence.startTime;
                                    lastEnd = sentence.endTime;
                                    // Without a header offset, the first sentence's start becomes
                                    // the offset.
                                    if (this.startOffset == 0) {
                                        this.startOffset = lastStart;
                                    }

                                    int count = this.sentences.size();
                                    LyricSentence previous;
                                    if (count >= 1) {
                                        previous = (LyricSentence) this.sentences.get(count - 1);
                                        // a long pause gets an empty sentence of its own
                                        if (previous != null && sentence.startTime - previous.endTime > 10000) {
                                            LyricWord gapWord = new LyricWord();
                                            LyricSentence gap = new LyricSentence();
                                            // The gap sentence has zero length, sits at the
                                            // previous sentence's end and holds a single space
                                            // word. It is added only when more than 10000 units
                                            // separate the two sentences.
                                            gap.endTime = gap.startTime = previous.endTime;
                                            gap.text = " ";
                                            ArrayList gapWords = gap.words = new ArrayList();
                                            gapWord.startTime = gap.startTime;
                                            gapWord.endTime = gap.endTime;
                                            gapWord.text = " ";
                                            gapWords.add(gapWord);
                                            this.sentences.add(gap);
                                        }
                                    } else {
                                        previous = null;
                                    }

                                    // word tags look like <offset,duration,...>text
                                    int wordStart = line.indexOf('<', closeIndex);
                                    StringBuilder builder = new StringBuilder();
                                    // Holds the tag offset at which the current split-off sentence
                                    // began. Subtracting it makes later word offsets relative to
                                    // that new sentence.
                                    int timeShift = 0;
                                    // splittable and firstWord are used as 1/0 flags.
                                    int splittable = 1;
                                    int firstWord = 1;
                                    // Each pass reads one tag. When no '<' remains, the other
                                    // branch finishes the sentence and leaves the loop.
                                    while (wordStart != 0) {
                                        if (wordStart >= 0) {
                                            int firstComma = line.indexOf(',', wordStart);
                                            if (firstComma == -1) {
                                                return false;
                                            }

                                            int offsetStart = firstComma + 1;
                                            int secondComma = line.indexOf(',', offsetStart);
                                            if (secondComma == -1) {
                                                return false;
                                            }

                                            String wordOffsetText = line.substring(wordStart + 1, firstComma);
                                            String wordDurationText = line.substring(offsetStart, secondComma);
                                            int tagEnd = line.indexOf('>', secondComma);
                                            if (tagEnd == -1) {
                                                return false;
                                            }

                                            wordStart = line.indexOf('<', tagEnd);
                                            String wordText;
                                            // The word text runs up to the next '<', or to the end
                                            // of the line if there is none.
                                            if (wordStart > 0) {
                                                wordText = line.substring(tagEnd + 1, wordStart);
                                            } else {
                                                wordText = line.substring(tagEnd + 1);
                                            }

                                            LyricWord word = new LyricWord();
                                            // For example, a sentence at 1000 with tag
                                            // "<200,300,0>" and no split gives a word spanning
                                            // 1200–1500.
                                            word.startTime = ParseUtils.parseTime(wordOffsetText) + sentence.startTime - timeShift;
                                            word.endTime = ParseUtils.parseTime(wordDurationText) + word.startTime;
                                            word.text = wordText;
                                            builder.append(wordText);
                                            sentence.words.add(word);
                                            int wordEnd = word.endTime;
                                            // The sentence end is pushed out to cover any word
                                            // that ends later.
                                            if (sentence.endTime <= wordEnd) {
                                                sentence.endTime = wordEnd;
                                            }

                                            // After the first word, any word longer than two chars
                                            // turns off splitting for the rest of the line. The
                                            // first word can never split, because a space in it
                                            // clears the flag only for this check and the flag is
                                            // set back to 1 just after.
                                            if (splittable != 0 && !Util.isEmptyString(wordText) && wordText.length() > 2) {
                                                splittable = 0;
                                            }

                                            if (firstWord != 0 && wordText.contains(" ")) {
                                                splittable = 0;
                                            }

                                            // a space inside a word starts a new sentence
                                            if (splitOnSpaces && splittable != 0 && wordStart > 0 && wordText.contains(" ")) {
                                                // For example, take a sentence at 1000–2000, a word
                                                // "b " at offset 300 lasting 200, and a next tag at
                                                // offset 600. The word runs 1300–1500, so the
                                                // sentence closes at 1500 with its text still
                                                // holding the space. The new sentence runs
                                                // 1500–2000, and a timeShift of 600 places the next
                                                // word at 600+1500−600 = 1500.
                                                word.text = word.text.replace(" ", "");
                                                int sentenceEnd = sentence.endTime;
                                                int wordEndTime = word.endTime;
                                                int remaining = sentenceEnd - wordEndTime;
                                                sentence.endTime = wordEndTime;
                                                // A closed sentence that starts before startOffset
                                                // is dropped, and the builder keeps its text for the
                                                // next sentence.
                                                if (sentence.startTime >= this.startOffset) {
                                                    sentence.text = builder.toString();
                                                    this.sentences.add(sentence);
                                                    builder.setLength(0);
                                                }

                                                LyricSentence next = new LyricSentence();
                                                // The new sentence's start is also recorded in
                                                // startTimes.
                                                startTimes.add(Integer.valueOf(next.startTime = sentence.endTime));
                                                next.endTime = remaining + next.startTime;
                                                next.words = new ArrayList();
                                                next.text = "";
                                                int nextComma = line.indexOf(',', wordStart);
                                                if (nextComma > 0) {
                                                    timeShift = ParseUtils.parseTime(line.substring(wordStart + 1, nextComma));
                                                }

                                                sentence = next;
                                            }

                                            if (firstWord != 0) {
                                                splittable = 1;
                                            }

                                            firstWord = 0;
                                            continue;
                                        }

                                        // A sentence with no word tags gets one empty word
                                        // covering its whole span.
                                        if (sentence.words.size() == 0) {
                                            List words = sentence.words;
                                            LyricWord emptyWord = new LyricWord(0);
                                            emptyWord.startTime = sentence.startTime;
                                            emptyWord.endTime = sentence.endTime;
                                            emptyWord.text = "";
                                            emptyWord.index = 0;
                                            words.add(emptyWord);
                                        }

                                        // An end at or before the start falls back to the previous
                                        // sentence's end.
                                        if (sentence.endTime <= sentence.startTime && previous != null) {
                                            sentence.endTime = previous.endTime;
                                        }

                                        break;
                                    }

                                    sentence.text = builder.toString();
                                    // Only sentences starting at or after startOffset are kept.
                                    if (sentence.startTime >= this.startOffset) {
                                        this.sentences.add(sentence);
                                    }

                                    // pull the earlier sentence back when it overlaps this one
                                    if (lineIndex >= 1 && sizeBefore >= 1) {
                                        // current is the first entry this line appended, which may
                                        // be the blank gap sentence. prior is the last entry left
                                        // by earlier lines.
                                        LyricSentence current = (LyricSentence) this.sentences.get(sizeBefore);
                                        LyricSentence prior = (LyricSentence) this.sentences.get(sizeBefore - 1);
                                        int currentStart = current.startTime;
                                        int overlap = prior.endTime - currentStart;
                                        if (overlap > 0 && currentStart > prior.startTime) {
                                            prior.endTime = currentStart - 1;
                                            int wordCount = prior.words.size();
                                            LyricWord lastWord = (LyricWord) prior.words.get(wordCount - 1);
                                            // If prior's last word starts before current, only
                                            // that word's end is clamped, and the loop moves on to
                                            // the next line.
                                            if (lastWord.startTime < current.startTime) {
                                                lastWord.endTime = prior.endTime;
                                                continue;
                                            }

                                            // Otherwise prior's words move earlier in steps. For
                                            // example, an overlap of 300 over three words gives
                                            // shifts of 0, 100 and 200.
                                            int step = overlap / wordCount;
                                            for (int wordIndex = 0; wordIndex < wordCount; wordIndex++) {
                                                LyricWord priorWord = (LyricWord) prior.words.get(wordIndex);
                                                int shift = step * wordIndex;
                                                priorWord.startTime -= shift;
                                                priorWord.endTime -= shift;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                // parsing stops here; the sentences read so far are kept
            }

            // A placeholder goes before the first sentence and before any sentence that starts
            // more than 5500 units after the previous one ends. For example, a previous end of
            // 10000 and a next start of 16000 give a placeholder at 14999–15999. Lookups use the
            // unfilled list, which is replaced only after the loop.
            if (this.fillGaps && this.sentences != null && !this.sentences.isEmpty()) {
                ArrayList filled = new ArrayList();
                filled.add(this.createPlaceholderSentence(0));
                int size = this.sentences.size();
                int index = 0;
                while (true) {
                    if (index >= size) {
                        this.sentences = filled;
                        break;
                    }

                    LyricSentence sentence = (LyricSentence) this.sentences.get(index);
                    if (index > 0) {
                        LyricSentence previous = (LyricSentence) this.sentences.get(index - 1);
                        if (previous != null && sentence.startTime - previous.endTime > 5500) {
                            filled.add(this.createPlaceholderSentence(index));
                        }
                    }

                    filled.add(sentence);
                    ++index;
                }
            }

            return true;
        }

        return false;
    }
}
