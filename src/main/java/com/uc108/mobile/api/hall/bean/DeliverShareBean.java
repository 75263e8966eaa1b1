package com.uc108.mobile.api.hall.bean;

import java.io.Serializable;

/**
 * What a shared room invitation hands to the game screen it opens.
 */
public class DeliverShareBean implements Serializable {
}
