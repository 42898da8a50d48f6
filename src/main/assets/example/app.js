var crypto = tabris.create("tabris.Crypto");
console.log(crypto.getRandomValues(16));
