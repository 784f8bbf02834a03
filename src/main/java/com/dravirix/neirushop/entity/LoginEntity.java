package com.dravirix.neirushop.entity;

import com.dravirix.neirushop.api.model.LoginData;

/**
 * Login reply of the Retrofit API; the same as LoginData.
 */
public class LoginEntity extends LoginData {
}
