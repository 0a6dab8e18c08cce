package xyz.syrenix.app.ui.screens
