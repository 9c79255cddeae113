// The app that the servlet tests run. frmMain.lblLog collects what the app ran; the handlers
// write what they saw to frmMain.lblResult or frmOther.lblOther.
var ui = "com.konylabs.api.ui.";
var forms = {};

function widget(type, properties) {
	return Packages.com.wellato.rhino.KonyWidgetFactory.getInstance(ui + type, [properties]);
}

function form(type, id, properties, children) {
	properties.id = id;
	forms[id] = widget(type, properties);
	for (var i = 0; i < children.length; i++) {
		forms[id].add(children[i]);
	}
	return forms[id];
}

function log(text) {
	frmMain.lblLog.text = frmMain.lblLog.text + text + ";";
}

function globals() {
	return Packages.com.konylabs.api.ExecutionContext.getCurrentExecutionContext().getGlobalState();
}

function initThinClient(params) {
	frmMain = form("KonyForm", "frmMain", {}, [
		widget("KonyServerWidget", {id: "lblLog", wType: "Label", text: ""}),
		widget("KonyServerWidget", {id: "lblResult", wType: "Label", text: ""}),
		widget("KonyServerWidget", {id: "txtName", wType: "TextField", text: ""}),
		widget("KonyServerWidget", {id: "lstMulti", wType: "CheckBoxGroup", text: ""}),
		widget("KonyServerWidget", {id: "chkAgree", wType: "CheckBox", text: "yes"}),
		widget("KonyServerWidget", {id: "cal1", wType: "Calendar", text: []}),
		widget("KonyServerWidget", {id: "tabPane", wType: "TabPane"}),
		widget("KonyServerWidget", {id: "txtSearch", wType: "TextField", onTextChange: onSearch}),
		widget("KonyServerWidget", {id: "stripImages", wType: "HStrip", focusedIndex: 1}),
		widget("segui.KonySegmentUI", {id: "segRows", wType: "Segment",
			data: [{btnRow: {text: "r0", onClick: onRow}}, {btnRow: {text: "r1", onClick: onRow}}]}),
		widget("KonyServerWidget", {id: "btnRow", wType: "Button"}),
		widget("KonyServerWidget", {id: "btnSubmit", wType: "Button", onClick: onSubmit}),
		widget("KonyServerWidget", {id: "btnRun", wType: "Button", onClick: onRun})
	]);
	frmOther = form("KonyForm", "frmOther", {formtype: "1.0"}, [widget("KonyServerWidget", {id: "lblOther", wType: "Label", text: ""})]);
	form("KonyForm", "frmSecure", {submitSecure: true}, []);
	form("KonyForm", "frmNative", {formtype: "2.0"}, []);
	popPick = form("KonyPopup", "popPick", {}, []);
	var strip = frmMain.stripImages;
	var images = new java.util.Vector();
	images.add("a.png");
	images.add("b.png");
	strip.map.put("ilist", images);
	strip.map.put("pagenumber", new java.lang.Integer(2));
	var meta = new Packages.com.konylabs.api.ui.KonyRecordMetaInfo();
	meta.startRecord = 1;
	meta.endRecord = 2;
	meta.totalRecords = 9;
	strip.map.put("ameta", meta);
	log("initThinClient " + params.launchparams.name);
}

function onInit(params) {
	log("init");
}

function onSubmit(button) {
	frmMain.lblResult.text = frmMain.txtName.text + "|" + frmMain.lstMulti.text + "|" + frmMain.chkAgree.text
		+ "|" + frmMain.cal1.text[0] + "-" + frmMain.cal1.text[1] + "-" + frmMain.cal1.text[2];
}

function onRow(button) {
	var segment = frmMain.segRows;
	frmMain.lblResult.text = "row " + segment.selectedIndex[1] + " " + segment.selectedItem.btnRow.text;
}

function onSearch(field) {
	field.filterList = [field.text + "1", field.text + "2"];
	kony.store.setItem("last", field.text);
	kony.store.setItem("seen", "yes", {setHeader: true, maxAge: 60, httpOnly: true});
	kony.store.removeItem("old");
}

// The test names the step to run in the text field: "step argument".
var steps = {
	show: function (id) { forms[id].show(); },
	url: function (url) { kony.application.openURL(url); },
	newWindow: function (url) { kony.application.openURL(url, true); },
	logout: function (id) {
		frmOther.lblOther.text = "carried";
		kony.application.invalidateSession();
		if (id.indexOf("http") == 0) kony.application.openURL(id); else forms[id].show();
	},
	idle: function (minutes, callback) {
		var state = globals();
		state.put("idletimeout", Number(minutes));
		state.put("registryfortimeout", true);
		state.put("idlecallback", callback || "onIdle");
	},
	secure: function (scope) { kony.os.setSecureTransaction(scope); },
	alert: function (type) {
		Packages.com.wellato.rhino.KonyWidgetFactory.getInstance(ui + "KonyAlert",
			[{text: "Sure?", alertType: constants[type], yesLabel: "Yes", noLabel: "No"}, onAnswer]).show();
	},
	menu: function () {
		kony.application.createAppMenu([["home", "Home", "home.png"], ["info", "Info", "info.png"]], "menuSkin", "menuFocus");
	},
	where: function () {
		var location = globals().get("kffi_mylocation");
		frmMain.lblResult.text = location.status + " " + location.latitude + " " + location.longitude + " " + location.errorCode
			+ " " + location.errorMsg;
	},
	popup: function () { popPick.show(); },
	platform: function () {
		var properties = new Packages.com.wellato.web.action.helper.DeviceIdentifierActionHelper().preparePlatformValues(
			Packages.com.konylabs.api.ExecutionContext.getCurrentExecutionContext().getRequest());
		frmMain.lblResult.text = properties.get("deviceid") + " " + properties.get("tcsession") + " "
			+ properties.get("category") + " " + properties.get("imagecat");
	}
};

function onRun(button) {
	var words = String(frmMain.txtName.text).split(" ");
	steps[words[0]](words[1], words[2]);
}

function onAnswer(alert, yes) {
	frmOther.lblOther.text = "answer " + yes;
	frmOther.show();
}

function onIdle() {
	frmOther.lblOther.text = "idle";
	frmOther.show();
}

function onIdleMain() {
	frmMain.show();
}

function hybridShow(params) {
	forms[params.form].show();
}

kony.app = {
	initializationevents: {
		preappinit: function (params) { log("preappinit " + params.reqheaders["X-Trace"]); },
		init: "onInit",
		postappinit: function (params) { log("postappinit"); },
		appservice: function (params) {
			log("appservice " + params.name);
			return params.show ? forms[params.show] : null;
		},
		showstartupform: function () {
			log("showstartupform");
			frmMain.show();
		}
	}
};
