package com.qihoo.gaia.json;

/**
 * One entry of a home card (top, items or banner); its fields are read by name from the card JSON.
 */
public class CardJsonItem {
}
