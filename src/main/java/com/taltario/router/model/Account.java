package com.taltario.router.model;

/**
 * The account part of a login or register reply. Only the mail and nickname are kept, since
 * nothing reads the other fields.
 */
public class Account
{
    private String mail        = "";
    private String nickname    = "";

    /**
     * The argument order matches the reply keys accesskey, user_id, username, mail, nickname and
     * type. accesskey, userId, username and type are accepted but not kept.
     */
    public Account( String accesskey, String userId, String username, String mail, String nickname, String type )
    {
        this.mail       = mail;
        this.nickname   = nickname;
    }

    public String getMail()
    {
        return mail;
    }

    public String getNickname()
    {
        return nickname;
    }
}
