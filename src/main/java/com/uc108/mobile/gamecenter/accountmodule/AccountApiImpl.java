package com.uc108.mobile.gamecenter.accountmodule;

import com.uc108.mobile.api.account.AccountApi;

/**
 * The account module's AccountApi.
 */
public class AccountApiImpl implements AccountApi {
}
