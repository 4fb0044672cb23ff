package com.market;

/**
 * Type of Main's themeAdapter field; the themes screen (loadTheme) never builds one.
 */
public class ThemeAdapter
{
}
