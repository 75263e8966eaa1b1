package com.uc108.mobile.api.account;

/**
 * The account module's calls for other modules (implemented by accountmodule.AccountApiImpl).
 */
public interface AccountApi {
}
