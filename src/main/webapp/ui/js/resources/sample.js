// Texts of the sample script, appended by the combined resources servlet (/dyn/r/ui/js/sample.js)
CAFSample.texts = { title : "Sample" };
