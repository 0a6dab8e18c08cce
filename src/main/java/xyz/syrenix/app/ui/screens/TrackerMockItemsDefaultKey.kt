package xyz.syrenix.app.ui.screens

// Default item key for the mock test list: no key for any item.
private val TrackerMockItemsDefaultKey: (Any?) -> Nothing? = { null }
