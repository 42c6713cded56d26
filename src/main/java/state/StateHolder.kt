package state

/** The subscription page's holder of screen state; the page keeps its own fields for now. */
class StateHolder
