/*
 * Turns a registration reply into status, reason and an Account, reading the same six keys as a
 * login reply.
 */
package com.taltario.router.response;

import com.taltario.router.model.Account;

public class RegisterResponse extends BaseResponse {
	
	public final String action = "register";
  private final int status;
  private final String reason;
  private final Account account;
	
	public RegisterResponse( String json ) {
		super( json );
    status = super.getStatus();
    reason = super.getReason();
    // Missing keys become empty strings and invalid JSON gives status -999, so construction never
    // throws on bad input.
    account = new Account( super.getString( "accesskey" ), super.getString( "user_id" ), super.getString( "username" ), super.getString( "mail" ), super.getString( "nickname" ), super.getString( "type" ) );
	}

	@Override
	public int getStatus() {
		return status;
	}

	@Override
	public String getReason() {
		return reason;
	}
	
	public Account getAccount() {
		return account;
	}
	
}
