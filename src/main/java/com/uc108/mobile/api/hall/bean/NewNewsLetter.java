/*
 * Carries one newsletter entry as four public text fields that callers read and write directly,
 * with no checks.
 */
package com.uc108.mobile.api.hall.bean;

import java.io.Serializable;

/**
 * A newsletter: its HTML, or a link to a web page when newsUrl is set. time is epoch ms as text.
 */
public class NewNewsLetter implements Serializable {
    public String newsTitle;
    public String time;
    public String newsContetnList;
    public String newsUrl;
}
