/*
 * Holds the list that CtEmotionUtil scans; an entry's position picks its drawable, so reordering
 * or inserting entries changes which image each code shows.
 */
package com.ct108.tcysdk.tools;

/**
 * The emotion codes a chat text may hold; code i is drawn with drawable tcy_emotion_i.
 */
public class TypeAnalysisHelper {

    public static final String[] emotion_String = {
            "[微笑]", "[大笑]", "[害羞]", "[可怜]", "[流泪]", "[生气]", "[惊讶]", "[得意]", "[调皮]",
            "[尴尬]", "[酷]", "[困]", "[吐]", "[偷笑]", "[可爱]", "[白眼]", "[傲慢]", "[饥饿]",
            "[惊恐]", "[流汗]", "[憨笑]", "[奋斗]", "[疑问]", "[嘘]", "[晕]", "[再见]", "[鲜花]"};
}
