package uk.belrira.app.ui.print
