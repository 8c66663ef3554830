package com.valvavo.android.parser.impl;

import com.valvavo.android.parser2.FilterDataParser;

/**
 * The visual-filters parser that OrderApiService names: the filter payload parser of parser2.
 */
public class VisualFiltersParser extends FilterDataParser {
}
