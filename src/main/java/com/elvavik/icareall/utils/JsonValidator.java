package com.elvavik.icareall.utils;

/** A JSON checker the home screen creates; none of its calls is made yet. */
public class JsonValidator {
}
