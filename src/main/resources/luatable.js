// The kony.luatable helpers: a table reached from JavaScript answers sort, push and toJSON with
// these functions, each handed the table as its own "luatable" property (see
// SandboxContextFactory.SandboxNativeJavaObject).
var kony = kony || {};
kony.luatable = {
	sort: function sort(compare) {
		var table = sort.luatable, items = [];
		for (var i = 0; i < table.length; i++) {
			items.push(table[i]);
		}
		items.sort(compare);
		for (var j = 0; j < items.length; j++) {
			table[j] = items[j];
		}
	},
	push: function push(value) {
		var table = push.luatable;
		table[table.length] = value;
	},
	toJSON: function toJSON() {
		return String(Packages.com.konylabs.api.util.JSONUtil.convertLuaTableToJSON(toJSON.luatable));
	}
};
