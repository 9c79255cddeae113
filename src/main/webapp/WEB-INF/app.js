// The example app. frmHome has a text field and a button; the button's handler writes a greeting
// built from the text typed to a label on frmGreeting, and shows that form.
function widget(type, properties) {
	return Packages.com.wellato.rhino.KonyWidgetFactory.getInstance("com.konylabs.api.ui." + type, [properties]);
}

function onGreet(button) {
	frmGreeting.lblGreeting.text = "Hello, " + frmHome.txtName.text + "!";
	frmGreeting.show();
}

function initThinClient(params) {
	frmHome = widget("KonyForm", {id: "frmHome", title: "Home"});
	frmHome.add(widget("KonyServerWidget", {id: "txtName", wType: "TextField", text: ""}),
		widget("KonyServerWidget", {id: "btnGreet", wType: "Button", text: "Greet", onClick: onGreet}));
	frmGreeting = widget("KonyForm", {id: "frmGreeting", title: "Greeting"});
	frmGreeting.add(widget("KonyServerWidget", {id: "lblGreeting", wType: "Label", text: ""}));
}

kony.app = {
	initializationevents: {
		showstartupform: function () {
			frmHome.show();
		}
	}
};
