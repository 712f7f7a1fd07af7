package com.qihoo.gaia.json;

/**
 * One menu entry of a home card.
 */
public class CardMenuDataJson {
}
