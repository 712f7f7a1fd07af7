package com.qihoo.gaia.intent;

public class BaseJsInterface {
}
