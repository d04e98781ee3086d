/*
 * Declares the app-scoped C2D_MESSAGE permission name as a plain string constant.
 */
package com.torlelix.dicemaniawithfriends;

public final class Manifest 
{
    public static final class permission 
    {
        public static final String C2D_MESSAGE="com.torlelix.dicemaniawithfriends.permission.C2D_MESSAGE";
    }
}
