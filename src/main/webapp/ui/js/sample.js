/*
 * Sample script of the web app, served stripped by the script servlets
 * (/dyn/j/ui/js/sample.js, /ui/js/sample.js, /dyn/base.js).
 */
var CAFSample = window.CAFSample || {};

// returns a greeting for the given name
CAFSample.greet = function( name ) {
	return "Hello, " + name + "!";
};
